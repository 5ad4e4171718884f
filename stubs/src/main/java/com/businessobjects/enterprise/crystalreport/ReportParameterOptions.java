/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.ReportParameterOptions of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** The options of a CrystalReport parameter. */
public class ReportParameterOptions {

    private final ReportParameterOptionEnum.Enum[] options;

    ReportParameterOptions(boolean range) {
        this.options = range ? new ReportParameterOptionEnum.Enum[] { ReportParameterOptionEnum.HAS_RANGE_VALUES }
                : new ReportParameterOptionEnum.Enum[0];
    }

    public ReportParameterOptionEnum.Enum[] getReportParameterOptionArray() {
        return this.options.clone();
    }
}
