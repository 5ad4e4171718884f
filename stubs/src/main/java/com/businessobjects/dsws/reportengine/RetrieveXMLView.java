/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.RetrieveXMLView of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Asks for the document's data as XML. */
public class RetrieveXMLView extends RetrieveView {

    private RetrieveXMLView() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static RetrieveXMLView newInstance() {
            return new RetrieveXMLView();
        }
    }
}
