/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.PromptValue of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** A prompt value; the stand-in has only discrete values. */
public abstract class PromptValue {

    PromptValue() {
    }
}
