/*
 * In-process stand-in for com.businessobjects.enterprise.webi.DataProviders of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

import java.util.ArrayList;
import java.util.List;

/** The data providers a prompt answer applies to. */
public class DataProviders {

    final List<DataProvider> dataProviders = new ArrayList<>();

    DataProviders() {
    }

    public DataProvider addNewDataProvider() {
        DataProvider dataProvider = new DataProvider();
        this.dataProviders.add(dataProvider);
        return dataProvider;
    }
}
