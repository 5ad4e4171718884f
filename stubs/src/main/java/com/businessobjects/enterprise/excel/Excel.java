/*
 * In-process stand-in for com.businessobjects.enterprise.excel.Excel of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.excel;

import com.businessobjects.enterprise.infoobject.InfoObject;

/** A content-store object of kind Excel: a spreadsheet file. */
public class Excel extends InfoObject {

    public Excel() {
    }
}
