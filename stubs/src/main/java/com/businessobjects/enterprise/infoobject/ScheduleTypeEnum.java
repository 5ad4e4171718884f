/*
 * In-process stand-in for com.businessobjects.enterprise.infoobject.ScheduleTypeEnum of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.infoobject;

/** How often a schedule runs; the constants are singletons, compared by identity. */
public final class ScheduleTypeEnum {

    public static final Enum ONCE = new Enum("Once", 1);

    private ScheduleTypeEnum() {
    }

    /** One value of ScheduleTypeEnum. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
