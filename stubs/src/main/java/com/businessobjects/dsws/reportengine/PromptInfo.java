/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.PromptInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** A prompt of a document, with its list of values when asked and its default values. */
public class PromptInfo {

    String name;
    String[] dataProviderIDs = new String[0];
    boolean hasLOV;
    boolean allowMultiValues;
    boolean constrained;
    LOV lov;
    PromptValue[] defaultValues = new PromptValue[0];

    PromptInfo() {
    }

    public String getName() {
        return this.name;
    }

    public String[] getDataProviderIDsArray() {
        return this.dataProviderIDs;
    }

    public boolean getHasLOV() {
        return this.hasLOV;
    }

    public boolean getAllowMultiValues() {
        return this.allowMultiValues;
    }

    public boolean getConstrained() {
        return this.constrained;
    }

    /** Null unless the list of values was asked for. */
    public LOV getLOV() {
        return this.lov;
    }

    public PromptValue[] getDefaultValuesArray() {
        return this.defaultValues;
    }
}
