/*
 * In-process stand-in for com.businessobjects.enterprise.webi.Webi of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

import com.businessobjects.dsws.InProcessServer;
import com.businessobjects.enterprise.infoobject.InfoObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** A document of kind Webi, or an instance of one in its own format. */
public class Webi extends InfoObject {

    private final WebiProcessingInfo processingInfo = new WebiProcessingInfo();

    public Webi() {
    }

    public WebiProcessingInfo getWebiProcessingInfo() {
        return this.processingInfo;
    }

    /** The output format and the prompts the caller added, as prompt.N.name / values / dataProviders. */
    @Override
    protected void writeWire(Properties record) {
        WebiFormatOptions options = this.processingInfo.formatOptions;
        if (options != null && options.format != null) {
            record.setProperty("format", options.format.toString());
        }
        int n = 1;
        for (WebiPrompt prompt : this.processingInfo.prompts.prompts) {
            String key = "prompt." + n++ + ".";
            record.setProperty(key + "name", prompt.name == null ? "" : prompt.name);
            record.setProperty(key + "values", InProcessServer.join(prompt.values == null ? new ArrayList<String>() : prompt.values.values));
            List<String> ids = new ArrayList<>();
            if (prompt.dataProviders != null) {
                for (DataProvider dataProvider : prompt.dataProviders.dataProviders) {
                    ids.add(dataProvider.id);
                }
            }
            record.setProperty(key + "dataProviders", InProcessServer.join(ids));
        }
    }
}
