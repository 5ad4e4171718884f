/*
 * In-process stand-in for com.businessobjects.enterprise.webi.DataProvider of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

/** A data provider a prompt answer applies to. */
public class DataProvider {

    String id;
    String name;

    DataProvider() {
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
