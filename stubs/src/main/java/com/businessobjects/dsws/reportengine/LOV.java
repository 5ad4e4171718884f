/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.LOV of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** A list of values: column headers and rows. */
public class LOV {

    private final String[] headers;
    private final Value[] values;

    LOV(String[] headers, Value[] values) {
        this.headers = headers;
        this.values = values;
    }

    public String[] getHeaderArray() {
        return this.headers;
    }

    public Value[] getValuesArray() {
        return this.values;
    }
}
