/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.PromptValue of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** A value of a CrystalReport parameter: discrete (data) or a range (minimum and maximum, each with data). */
public class PromptValue {

    private String data;
    PromptValue minimumValue;
    PromptValue maximumValue;

    private PromptValue() {
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public PromptValue addNewMinimumValue() {
        this.minimumValue = new PromptValue();
        return this.minimumValue;
    }

    public PromptValue addNewMaximumValue() {
        this.maximumValue = new PromptValue();
        return this.maximumValue;
    }

    public PromptValue getMinimumValue() {
        return this.minimumValue;
    }

    public PromptValue getMaximumValue() {
        return this.maximumValue;
    }

    public static final class Factory {
        private Factory() {
        }

        public static PromptValue newInstance() {
            return new PromptValue();
        }
    }
}
