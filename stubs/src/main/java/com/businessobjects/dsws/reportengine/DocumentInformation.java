/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.DocumentInformation of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** What getDocumentInformation answers: the document reference, data providers, prompts and the asked view. */
public class DocumentInformation {

    String documentReference;
    DataProviderInfo[] dataProviderInfos = new DataProviderInfo[0];
    PromptInfo[] promptInfos = new PromptInfo[0];
    boolean mustFillPrompts;
    View view;

    DocumentInformation() {
    }

    public DataProviderInfo[] getDataProviderInfoArray() {
        return this.dataProviderInfos;
    }

    public PromptInfo[] getPromptInfoArray() {
        return this.promptInfos;
    }

    public String getDocumentReference() {
        return this.documentReference;
    }

    public boolean getMustFillPrompts() {
        return this.mustFillPrompts;
    }

    public View getView() {
        return this.view;
    }
}
