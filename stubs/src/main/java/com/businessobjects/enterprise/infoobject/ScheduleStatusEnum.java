/*
 * In-process stand-in for com.businessobjects.enterprise.infoobject.ScheduleStatusEnum of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.infoobject;

/** The status of a scheduled instance; the constants are singletons, compared by identity. */
public final class ScheduleStatusEnum {

    public static final Enum COMPLETE = new Enum("Complete", 1);
    public static final Enum FAILURE = new Enum("Failure", 2);

    private ScheduleStatusEnum() {
    }

    /** One value of ScheduleStatusEnum. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
