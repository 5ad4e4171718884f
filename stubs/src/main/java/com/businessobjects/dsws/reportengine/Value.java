/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.Value of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** One row of a list of values. */
public class Value {

    private final String[] columns;

    Value(String[] columns) {
        this.columns = columns;
    }

    public String[] getColumnsArray() {
        return this.columns;
    }
}
