/*
 * In-process stand-in for com.businessobjects.enterprise.webi.WebiFormatOptions of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

/** The output format of a Webi run. */
public class WebiFormatOptions {

    WebiFormatEnum.Enum format;

    private WebiFormatOptions() {
    }

    public void setFormat(WebiFormatEnum.Enum format) {
        this.format = format;
    }

    public static final class Factory {
        private Factory() {
        }

        public static WebiFormatOptions newInstance() {
            return new WebiFormatOptions();
        }
    }
}
