/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.RetrieveData of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Asks getDocumentInformation for a view. */
public class RetrieveData {

    RetrieveView retrieveView;

    private RetrieveData() {
    }

    public void setRetrieveView(RetrieveView retrieveView) {
        this.retrieveView = retrieveView;
    }

    public static final class Factory {
        private Factory() {
        }

        public static RetrieveData newInstance() {
            return new RetrieveData();
        }
    }
}
