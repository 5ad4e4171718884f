/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.ViewType of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** The kind of view asked for; the constants are singletons, compared by identity. */
public final class ViewType {

    public static final Enum XML = new Enum("XML", 1);
    public static final Enum BINARY = new Enum("Binary", 2);

    private ViewType() {
    }

    /** One value of ViewType. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
