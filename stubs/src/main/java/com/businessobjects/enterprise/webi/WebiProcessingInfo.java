/*
 * In-process stand-in for com.businessobjects.enterprise.webi.WebiProcessingInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

/** How a Webi document runs: its prompts and output format. */
public class WebiProcessingInfo {

    final WebiPrompts prompts = new WebiPrompts();
    WebiFormatOptions formatOptions;

    WebiProcessingInfo() {
    }

    public WebiPrompts getPrompts() {
        return this.prompts;
    }

    public void setWebiFormatOptions(WebiFormatOptions formatOptions) {
        this.formatOptions = formatOptions;
    }
}
