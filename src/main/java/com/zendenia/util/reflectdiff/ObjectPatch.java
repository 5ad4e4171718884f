package com.zendenia.util.reflectdiff;

import java.util.ArrayList;
import java.util.List;

/**
 * Patch models a patch to apply the source object property values to the target
 * object. <br>
 * <br>
 * Assume target object and source object is <br>
 * modeled with same objects. <br>
 * <br>
 * If patch isDelete is true, should only remove it from its parent.
 */
public class ObjectPatch {

    private Object           object;
    private List<Property>   properties = new ArrayList<Property>();
    private boolean          isDelete;

    /**
     * Takes the source or the target side of each property diff; a missing
     * property marks the patch as a delete.
     */
    public ObjectPatch(ObjectDiff objectDiff, boolean isSource) {
        this.object = objectDiff.getObject();
        // Property diffs must be non-null here, unlike in toString.
        for (PropertyDiff propertyDiff : objectDiff.getPropertyDiffs()) {
            Property property = propertyDiff.getProperty(isSource);
            if (property == null) {
                isDelete = true;
                return;
            }
            properties.add(property);
        }
    }

    public ObjectPatch(Object object, List<Property> properties) {
        this.object = object;
        // Copies the given list, so later changes to the caller's list do not affect the patch.
        this.properties.addAll(properties);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public boolean isDelete() {
        return isDelete;
    }
}
