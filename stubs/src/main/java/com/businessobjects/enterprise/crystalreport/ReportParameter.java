/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.ReportParameter of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** A parameter of a CrystalReport document with its options and current values. */
public class ReportParameter {

    final String name;
    private final ReportParameterOptions options;
    CurrentValues currentValues = CurrentValues.Factory.newInstance();

    ReportParameter(String name, boolean range) {
        this.name = name;
        this.options = new ReportParameterOptions(range);
    }

    public String getParameterName() {
        return this.name;
    }

    public ReportParameterOptions getReportParameterOptions() {
        return this.options;
    }

    public CurrentValues getCurrentValues() {
        return this.currentValues;
    }

    public void setCurrentValues(CurrentValues currentValues) {
        this.currentValues = currentValues;
    }
}
