/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.DataProviderInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** A data provider (query) of a document. */
public class DataProviderInfo {

    private final String id;
    private final String name;

    DataProviderInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
