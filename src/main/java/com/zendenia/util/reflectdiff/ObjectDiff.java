/*
 * Holds one object together with its property diffs, an operation label and an optional list of
 * dependent diffs. Equality and hash code depend only on the wrapped object. This lets a bare
 * ObjectDiff built around an object serve as a lookup key in lists of diffs, as ObjectsDiffs uses
 * it.
 */
package com.zendenia.util.reflectdiff;

import java.util.ArrayList;
import java.util.List;

/**
 * It models the differences between 2 objects.
 * 
 */
public class ObjectDiff {
    private Object                 object;

    /**
     * If objectDiff2 is dependent on the objectDiff1, should link objectDiff2
     * to objectDiff1
     */
    private List<ObjectDiff>       dependencies;

    /**
     * PropertyDiffs, if exist.
     */
    private List<PropertyDiff>     propertyDiffs;

    /**
     * Default: unknown
     */
    private ObjectDiffOperation operation = new ObjectDiffOperation("unknown");

    public ObjectDiff(Object object, List<PropertyDiff> propertyDiffs) {
        this.object = object;
        this.propertyDiffs = propertyDiffs;
    }

    /**
     * Delegates to the two-argument constructor first, then replaces the default "unknown"
     * operation.
     */
    public ObjectDiff(Object object, List<PropertyDiff> propertyDiffs,
            ObjectDiffOperation operation) {
        this(object, propertyDiffs);
        this.operation = operation;
    }

    public Object getObject() {
        return object;
    }

    public String getOperation() {
        return operation.getOperation();
    }

    public void setOperation(ObjectDiffOperation operation) {
        this.operation = operation;
    }

    public List<PropertyDiff> getPropertyDiffs() {
        return propertyDiffs;
    }

    public void setPropertyDiffs(List<PropertyDiff> propertyDiffs) {
        this.propertyDiffs = propertyDiffs;
    }

    public void addDependency(ObjectDiff dependency) {
        // The list is created on the first call, so getDependencies returns null until a
        // dependency is added.
        if (dependencies == null) {
            dependencies = new ArrayList<ObjectDiff>();
        }
        dependencies.add(dependency);
    }

    public List<ObjectDiff> getDependencies() {
        return dependencies;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ObjectDiff))
            return false;
        ObjectDiff that = (ObjectDiff) obj;
        // Two diffs match when both wrap null, or when this object's equals accepts the other's
        // object; propertyDiffs, operation and dependencies are ignored.
        if (this.object == null && that.object == null) {
            return true;
        }
        if (this.object != null && this.object.equals(that.object)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null object hashes to 0, and any other object uses its
        // own hash.
        if (object == null) {
            return 0;
        }
        return object.hashCode();
    }

    /**
     * size and get need propertyDiffs to be set; unlike toString, they do not check for null.
     */
    public int size() {
        return propertyDiffs.size();
    }

    public PropertyDiff get(int i) {
        return propertyDiffs.get(i);
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(
                new StringBuilder("<ObjectDiff objectname=").append(getObject())
                        .append(">\n").toString());
        if (getPropertyDiffs() != null) {
            for (PropertyDiff propertyDiff : getPropertyDiffs()) {
                buffer.append(propertyDiff.toString());
            }
        }
        buffer.append("</ObjectDiff>");
        return buffer.toString();
    }

    public void setObject(Object object) {
        this.object = object;
    }

}
