/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.ReportParameterOptionEnum of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** Options of a CrystalReport parameter; the constants are singletons, compared by identity. */
public final class ReportParameterOptionEnum {

    public static final Enum HAS_RANGE_VALUES = new Enum("HasRangeValues", 1);

    private ReportParameterOptionEnum() {
    }

    /** One value of ReportParameterOptionEnum. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
