/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.BinaryView of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** The document rendered as a file in the asked format. */
public class BinaryView extends View {

    private final byte[] content;

    BinaryView(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return this.content;
    }
}
