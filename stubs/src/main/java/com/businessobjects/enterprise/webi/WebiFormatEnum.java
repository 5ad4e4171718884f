/*
 * In-process stand-in for com.businessobjects.enterprise.webi.WebiFormatEnum of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

/** The output format of a Webi instance; the constants are singletons, compared by identity. */
public final class WebiFormatEnum {

    public static final Enum WEBI = new Enum("Webi", 1);
    public static final Enum PDF = new Enum("PDF", 2);
    public static final Enum EXCEL = new Enum("Excel", 3);

    private WebiFormatEnum() {
    }

    /** One value of WebiFormatEnum. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
