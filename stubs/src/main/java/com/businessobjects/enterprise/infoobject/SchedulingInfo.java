/*
 * In-process stand-in for com.businessobjects.enterprise.infoobject.SchedulingInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.infoobject;

/** How an object is scheduled (set by the caller) and, on an instance, its status (set by the server). */
public class SchedulingInfo {

    boolean rightNow;
    ScheduleTypeEnum.Enum scheduleType;
    ScheduleStatusEnum.Enum status;

    private SchedulingInfo() {
    }

    public void setRightNow(boolean rightNow) {
        this.rightNow = rightNow;
    }

    public void setScheduleType(ScheduleTypeEnum.Enum scheduleType) {
        this.scheduleType = scheduleType;
    }

    public ScheduleStatusEnum.Enum getStatus() {
        return this.status;
    }

    public static final class Factory {
        private Factory() {
        }

        public static SchedulingInfo newInstance() {
            return new SchedulingInfo();
        }
    }
}
