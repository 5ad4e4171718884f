/*
 * In-process stand-in for com.businessobjects.enterprise.pdf.Pdf of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.pdf;

import com.businessobjects.enterprise.infoobject.InfoObject;

/** A content-store object of kind Pdf: a PDF file. */
public class Pdf extends InfoObject {

    public Pdf() {
    }
}
