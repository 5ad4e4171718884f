/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.ReportFormatEnum of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** The output format of a CrystalReport instance; the constants are singletons, compared by identity. */
public final class ReportFormatEnum {

    public static final Enum CRYSTAL_REPORT = new Enum("CrystalReport", 1);
    public static final Enum PDF = new Enum("PDF", 2);
    public static final Enum EXCEL = new Enum("Excel", 3);
    public static final Enum EXCEL_DATA_ONLY = new Enum("ExcelDataOnly", 4);
    public static final Enum RTF = new Enum("RTF", 5);
    public static final Enum RTF_EDITABLE = new Enum("RTFEditable", 6);
    public static final Enum TEXT_CHARACTER_SEPARATED = new Enum("TextCharacterSeparated", 7);
    public static final Enum TEXT_PAGINATED = new Enum("TextPaginated", 8);
    public static final Enum TEXT_PLAIN = new Enum("TextPlain", 9);
    public static final Enum TEXT_TAB_SEPARATED = new Enum("TextTabSeparated", 10);

    private ReportFormatEnum() {
    }

    /** One value of ReportFormatEnum. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
