/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.ReportParameters of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

import java.util.ArrayList;
import java.util.List;

/** The parameters of a CrystalReport document. */
public class ReportParameters {

    final List<ReportParameter> parameters = new ArrayList<>();

    ReportParameters() {
    }

    public ReportParameter[] getParametersArray() {
        return this.parameters.toArray(new ReportParameter[0]);
    }
}
