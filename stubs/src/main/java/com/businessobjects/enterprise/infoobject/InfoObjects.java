/*
 * In-process stand-in for com.businessobjects.enterprise.infoobject.InfoObjects of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.infoobject;

/** A list of content-store objects. */
public class InfoObjects {

    private InfoObject[] infoObjects = new InfoObject[0];

    private InfoObjects() {
    }

    public InfoObject[] getInfoObjectArray() {
        return this.infoObjects.clone();
    }

    /** Throws IndexOutOfBoundsException when there is no object i. */
    public InfoObject getInfoObjectArray(int i) {
        return this.infoObjects[i];
    }

    public void setInfoObjectArray(InfoObject[] infoObjects) {
        this.infoObjects = infoObjects == null ? new InfoObject[0] : infoObjects.clone();
    }

    public static final class Factory {
        private Factory() {
        }

        public static InfoObjects newInstance() {
            return new InfoObjects();
        }
    }
}
