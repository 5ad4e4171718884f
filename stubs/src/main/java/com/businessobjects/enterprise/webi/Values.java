/*
 * In-process stand-in for com.businessobjects.enterprise.webi.Values of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The values of a prompt answer. */
public class Values {

    final List<String> values = new ArrayList<>();

    Values() {
    }

    public void setValueArray(String[] values) {
        this.values.clear();
        if (values != null) {
            this.values.addAll(Arrays.asList(values));
        }
    }
}
