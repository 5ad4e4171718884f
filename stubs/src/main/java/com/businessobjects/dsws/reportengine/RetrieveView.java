/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.RetrieveView of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Asks for a view: RetrieveXMLView or RetrieveBinaryView. */
public abstract class RetrieveView {

    ViewSupport viewSupport;

    RetrieveView() {
    }

    public void setViewSupport(ViewSupport viewSupport) {
        this.viewSupport = viewSupport;
    }
}
