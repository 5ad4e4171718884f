/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.CrystalReportFormatOptions of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** The output format of a CrystalReport run. */
public class CrystalReportFormatOptions {

    ReportFormatEnum.Enum format;

    private CrystalReportFormatOptions() {
    }

    public void setFormat(ReportFormatEnum.Enum format) {
        this.format = format;
    }

    public static final class Factory {
        private Factory() {
        }

        public static CrystalReportFormatOptions newInstance() {
            return new CrystalReportFormatOptions();
        }
    }
}
