/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.Refresh of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Refreshes the opened document's lists of values (they are computed from the document on every open). */
public class Refresh extends Action {

    private Refresh() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static Refresh newInstance() {
            return new Refresh();
        }
    }
}
