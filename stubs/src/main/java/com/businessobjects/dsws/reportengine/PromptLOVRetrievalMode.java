/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.PromptLOVRetrievalMode of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** Which lists of values are returned with the prompts; the constants are singletons, compared by identity. */
public final class PromptLOVRetrievalMode {

    public static final Enum ALL = new Enum("all", 1);

    private PromptLOVRetrievalMode() {
    }

    /** One value of PromptLOVRetrievalMode. */
    public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase {
        private static final long serialVersionUID = 1L;

        private Enum(String text, int number) {
            super(text, number);
        }
    }
}
