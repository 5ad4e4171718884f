/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.DiscretePromptValue of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** A single prompt value. */
public class DiscretePromptValue extends PromptValue {

    private final String value;

    DiscretePromptValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
