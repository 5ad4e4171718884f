/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.XMLView of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

import org.apache.xmlbeans.XmlObject;

/** The document's data as XML. */
public class XMLView extends View {

    private final XmlObject content;

    XMLView(XmlObject content) {
        this.content = content;
    }

    public XmlObject getContent() {
        return this.content;
    }
}
