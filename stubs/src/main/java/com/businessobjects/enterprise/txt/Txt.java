/*
 * In-process stand-in for com.businessobjects.enterprise.txt.Txt of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.txt;

import com.businessobjects.enterprise.infoobject.InfoObject;

/** A content-store object of kind Txt: a text file. */
public class Txt extends InfoObject {

    public Txt() {
    }
}
