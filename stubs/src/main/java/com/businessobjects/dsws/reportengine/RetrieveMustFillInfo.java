/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.RetrieveMustFillInfo of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Asks getDocumentInformation for the document's prompts. */
public class RetrieveMustFillInfo {

    RetrievePromptsInfo promptsInfo;

    private RetrieveMustFillInfo() {
    }

    public RetrievePromptsInfo addNewRetrievePromptsInfo() {
        this.promptsInfo = new RetrievePromptsInfo();
        return this.promptsInfo;
    }

    public static final class Factory {
        private Factory() {
        }

        public static RetrieveMustFillInfo newInstance() {
            return new RetrieveMustFillInfo();
        }
    }
}
