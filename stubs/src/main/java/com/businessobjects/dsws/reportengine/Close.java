/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.Close of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Closes the referenced document. */
public class Close extends Action {

    private Close() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static Close newInstance() {
            return new Close();
        }
    }
}
