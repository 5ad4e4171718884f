/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.ReportProcessingInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** How a CrystalReport document runs: its parameters and output format. */
public class ReportProcessingInfo {

    final ReportParameters parameters = new ReportParameters();
    CrystalReportFormatOptions formatOptions;

    ReportProcessingInfo() {
    }

    public ReportParameters getReportParameters() {
        return this.parameters;
    }

    public void setReportFormatOptions(CrystalReportFormatOptions formatOptions) {
        this.formatOptions = formatOptions;
    }
}
