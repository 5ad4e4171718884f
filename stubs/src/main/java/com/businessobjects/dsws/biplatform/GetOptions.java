/*
 * In-process stand-in for com.businessobjects.dsws.biplatform.GetOptions of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.biplatform;

/** Query options; the in-process server answers every query in full, so none are held. */
public class GetOptions {

    private GetOptions() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static GetOptions newInstance() {
            return new GetOptions();
        }
    }
}
