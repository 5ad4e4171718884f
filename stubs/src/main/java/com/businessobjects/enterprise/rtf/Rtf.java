/*
 * In-process stand-in for com.businessobjects.enterprise.rtf.Rtf of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.rtf;

import com.businessobjects.enterprise.infoobject.InfoObject;

/** A content-store object of kind Rtf: an RTF file. */
public class Rtf extends InfoObject {

    public Rtf() {
    }
}
