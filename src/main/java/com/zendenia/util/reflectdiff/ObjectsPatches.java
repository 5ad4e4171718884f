/*
 * Collects ObjectPatch entries in insertion order in a single list.
 */
package com.zendenia.util.reflectdiff;

import java.util.ArrayList;
import java.util.List;

public class ObjectsPatches {

    private List<ObjectPatch> objectsPatches = new ArrayList<ObjectPatch>();

    public void add(ObjectPatch objectPatch) {
        objectsPatches.add(objectPatch);
    }

    public List<ObjectPatch> getObjectsPatchesList() {
        return objectsPatches;
    }

    /**
     * Replaces the held list itself, so later add and clear calls act on the list passed in.
     */
    public void setObjectsPatches(List<ObjectPatch> objectsPatches) {
        this.objectsPatches = objectsPatches;
    }

	public void clear() {
		objectsPatches.clear();
	}
    
}
