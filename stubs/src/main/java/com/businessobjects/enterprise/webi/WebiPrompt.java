/*
 * In-process stand-in for com.businessobjects.enterprise.webi.WebiPrompt of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

/** The answer to one prompt: its name, values, indexes and data providers. */
public class WebiPrompt {

    String name;
    Indexes indexes;
    Values values;
    DataProviders dataProviders;

    WebiPrompt() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndexes(Indexes indexes) {
        this.indexes = indexes;
    }

    public Indexes getIndexes() {
        return this.indexes;
    }

    public Values addNewValues() {
        this.values = new Values();
        return this.values;
    }

    public DataProviders addNewDataProviders() {
        this.dataProviders = new DataProviders();
        return this.dataProviders;
    }
}
