/*
 * In-process stand-in for com.businessobjects.enterprise.publication.Publication of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.publication;

import com.businessobjects.enterprise.infoobject.InfoObject;

/** A content-store object of kind Publication: a publication, or an instance of one. */
public class Publication extends InfoObject {

    public Publication() {
    }
}
