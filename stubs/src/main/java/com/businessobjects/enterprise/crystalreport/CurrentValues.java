/*
 * In-process stand-in for com.businessobjects.enterprise.crystalreport.CurrentValues of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.crystalreport;

/** The current values of a CrystalReport parameter. */
public class CurrentValues {

    private PromptValue[] values = new PromptValue[0];

    private CurrentValues() {
    }

    public PromptValue[] getCurrentValueArray() {
        return this.values.clone();
    }

    public void setCurrentValueArray(PromptValue[] values) {
        this.values = values == null ? new PromptValue[0] : values.clone();
    }

    public static final class Factory {
        private Factory() {
        }

        public static CurrentValues newInstance() {
            return new CurrentValues();
        }
    }
}
