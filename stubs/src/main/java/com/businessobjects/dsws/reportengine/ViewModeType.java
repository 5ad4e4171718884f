/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.ViewModeType of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** What a view shows; the constants are singletons, compared by identity. */
public final class ViewModeType {

    public static final Enum DATA_PROVIDER = new Enum("DataProvider", 1);
    public static final Enum DOCUMENT = new Enum("Document", 2);

    private ViewModeType() {
    }

    /** One value of ViewModeType. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
