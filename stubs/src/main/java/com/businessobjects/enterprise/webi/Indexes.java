/*
 * In-process stand-in for com.businessobjects.enterprise.webi.Indexes of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

import java.util.ArrayList;
import java.util.List;

/** The list-of-values indexes of a prompt answer (kept; the server reads the values). */
public class Indexes {

    final List<String> indexes = new ArrayList<>();

    private Indexes() {
    }

    public void addIndex(String index) {
        this.indexes.add(index);
    }

    public static final class Factory {
        private Factory() {
        }

        public static Indexes newInstance() {
            return new Indexes();
        }
    }
}
