/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.RetrievePromptsInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** How prompts are returned: with their lists of values or not. */
public class RetrievePromptsInfo {

    PromptLOVRetrievalMode.Enum promptLOVRetrievalMode;
    boolean refreshReturnedLOVs;
    boolean returnLOVOnMustFillPrompts;

    RetrievePromptsInfo() {
    }

    public void setPromptLOVRetrievalMode(PromptLOVRetrievalMode.Enum promptLOVRetrievalMode) {
        this.promptLOVRetrievalMode = promptLOVRetrievalMode;
    }

    public void setRefreshReturnedLOVs(boolean refreshReturnedLOVs) {
        this.refreshReturnedLOVs = refreshReturnedLOVs;
    }

    public void setReturnLOVOnMustFillPrompts(boolean returnLOVOnMustFillPrompts) {
        this.returnLOVOnMustFillPrompts = returnLOVOnMustFillPrompts;
    }
}
