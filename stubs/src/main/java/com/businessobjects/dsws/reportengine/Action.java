/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.Action of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** An action sent with getDocumentInformation: Refresh or Close. */
public abstract class Action {

    Action() {
    }
}
