/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.RetrieveBinaryView of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Asks for the document rendered as a file. */
public class RetrieveBinaryView extends RetrieveView {

    private RetrieveBinaryView() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static RetrieveBinaryView newInstance() {
            return new RetrieveBinaryView();
        }
    }
}
