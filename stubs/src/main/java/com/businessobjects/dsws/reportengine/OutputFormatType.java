/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.OutputFormatType of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** The format a binary view is rendered in; the constants are singletons, compared by identity. */
public final class OutputFormatType {

    public static final Enum PDF = new Enum("pdf", 1);
    public static final Enum EXCEL = new Enum("xls", 2);
    public static final Enum RTF = new Enum("rtf", 3);

    private OutputFormatType() {
    }

    /** One value of OutputFormatType. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
