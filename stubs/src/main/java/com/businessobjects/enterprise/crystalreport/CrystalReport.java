/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.CrystalReport of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

import com.businessobjects.dsws.InProcessServer;
import com.businessobjects.enterprise.infoobject.InfoObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** A document of kind CrystalReport, or an instance of one in its own format. */
public class CrystalReport extends InfoObject {

    private static final String RANGE = "..";

    private ReportProcessingInfo processingInfo = new ReportProcessingInfo();

    public CrystalReport() {
    }

    public ReportProcessingInfo getPluginProcessingInterface() {
        return this.processingInfo;
    }

    public void setPluginProcessingInterface(ReportProcessingInfo processingInfo) {
        this.processingInfo = processingInfo;
    }

    /** The parameters with their current values, from prompt.N.name / range / values (a range is min..max). */
    @Override
    protected void readWire(Properties record) {
        for (int n = 1; record.getProperty("prompt." + n + ".name") != null; n++) {
            String key = "prompt." + n + ".";
            boolean range = Boolean.parseBoolean(record.getProperty(key + "range", "").trim());
            List<PromptValue> values = new ArrayList<>();
            for (String value : InProcessServer.split(record.getProperty(key + "values"))) {
                PromptValue promptValue = PromptValue.Factory.newInstance();
                int split = value.indexOf(RANGE);
                if (range && split >= 0) {
                    promptValue.addNewMinimumValue().setData(value.substring(0, split));
                    promptValue.addNewMaximumValue().setData(value.substring(split + RANGE.length()));
                } else {
                    promptValue.setData(value);
                }
                values.add(promptValue);
            }
            ReportParameter parameter = new ReportParameter(record.getProperty(key + "name"), range);
            parameter.currentValues.setCurrentValueArray(values.toArray(new PromptValue[0]));
            this.processingInfo.parameters.parameters.add(parameter);
        }
    }

    /** The output format and each parameter's current values, as readWire reads them. */
    @Override
    protected void writeWire(Properties record) {
        if (this.processingInfo == null) {
            return;
        }
        CrystalReportFormatOptions options = this.processingInfo.formatOptions;
        if (options != null && options.format != null) {
            record.setProperty("format", options.format.toString());
        }
        int n = 1;
        for (ReportParameter parameter : this.processingInfo.parameters.parameters) {
            String key = "prompt." + n++ + ".";
            record.setProperty(key + "name", parameter.name);
            List<String> values = new ArrayList<>();
            if (parameter.currentValues != null) {
                for (PromptValue value : parameter.currentValues.getCurrentValueArray()) {
                    if (value.minimumValue != null || value.maximumValue != null) {
                        // A missing side, or a side with no data, goes out as empty text, so a
                        // range with only a maximum of 5 is written as "..5".
                        values.add(data(value.minimumValue) + RANGE + data(value.maximumValue));
                    } else {
                        values.add(data(value));
                    }
                }
            }
            record.setProperty(key + "values", InProcessServer.join(values));
        }
    }

    private static String data(PromptValue value) {
        return value == null || value.getData() == null ? "" : value.getData();
    }
}
