/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.View of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** A view of a document: XMLView or BinaryView. */
public abstract class View {

    View() {
    }
}
