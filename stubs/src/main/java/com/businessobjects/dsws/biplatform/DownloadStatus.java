/*
 * In-process stand-in for com.businessobjects.dsws.biplatform.DownloadStatus of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.biplatform;

/** One chunk of a download. */
public class DownloadStatus {

    private final byte[] binaryData;
    private final boolean endOfFile;
    private final long nextReferencePosition;

    DownloadStatus(byte[] binaryData, boolean endOfFile, long nextReferencePosition) {
        this.binaryData = binaryData;
        this.endOfFile = endOfFile;
        this.nextReferencePosition = nextReferencePosition;
    }

    public byte[] getBinaryData() {
        return this.binaryData;
    }

    public boolean getEndOfFile() {
        return this.endOfFile;
    }

    public long getNextReferencePosition() {
        return this.nextReferencePosition;
    }
}
