/*
 * In-process stand-in for com.businessobjects.dsws.biplatform.ResponseHolder of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.biplatform;

import com.businessobjects.enterprise.infoobject.InfoObjects;

/** The answer to a query. */
public class ResponseHolder {

    private final InfoObjects infoObjects;

    ResponseHolder(InfoObjects infoObjects) {
        this.infoObjects = infoObjects;
    }

    public InfoObjects getInfoObjects() {
        return this.infoObjects;
    }
}
