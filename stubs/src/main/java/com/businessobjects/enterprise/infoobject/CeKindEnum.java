/*
 * In-process stand-in for com.businessobjects.enterprise.infoobject.CeKindEnum of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.infoobject;

/** Kinds of content-store objects (what InfoObject.getKind() answers); the constants are singletons, compared by identity. */
public final class CeKindEnum {

    public static final Enum WEBI = new Enum("Webi", 1);
    public static final Enum CRYSTAL_REPORT = new Enum("CrystalReport", 2);
    public static final Enum FOLDER = new Enum("Folder", 3);
    public static final Enum EXCEL = new Enum("Excel", 4);
    public static final Enum PDF = new Enum("Pdf", 5);
    public static final Enum RTF = new Enum("Rtf", 6);
    public static final Enum TXT = new Enum("Txt", 7);
    public static final Enum PUBLICATION = new Enum("Publication", 8);

    private CeKindEnum() {
    }

    /** One value of CeKindEnum. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
