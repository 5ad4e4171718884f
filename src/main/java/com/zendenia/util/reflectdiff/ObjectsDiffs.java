/*
 * Keeps ObjectDiff entries in insertion order and finds them by the object they describe.
 * hasDiffFor and getObjectDiffOf build a probe ObjectDiff with a null second argument and rely on
 * List.contains and indexOf, so matching follows ObjectDiff.equals. getPropertiesDiffs builds on
 * that lookup to turn a found entry's PropertyDiffs into Property values.
 */
package com.zendenia.util.reflectdiff;

import com.zendenia.core.exceptions.AgileException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectsDiffs implements IObjectsDiffs {

    List<ObjectDiff>  objectsDiffs = new ArrayList<ObjectDiff>();

    public void add(ObjectDiff diff) {
        objectsDiffs.add(diff);
    }

    public int getNumberOfObjectDiff() {
        return objectsDiffs.size();
    }

    public boolean hasDiffFor(Object object) {
        return objectsDiffs.contains(new ObjectDiff(object, null));
    }

    /**
     * If several entries match, indexOf returns the first one.
     */
    public ObjectDiff getObjectDiffOf(Object object) throws AgileException {
        int index = objectsDiffs.indexOf(new ObjectDiff(object, null));
        if (index == -1) {
            throw new AgileException("There is no difference for this object");
        }
        return objectsDiffs.get(index);
    }

    /**
     * Gives one Property per PropertyDiff, in list order, with isFetchSource passed to each
     * getProperty call; it throws AgileException when no entry matches.
     */
    public List<Property> getPropertiesDiffs(Object object, boolean isFetchSource) throws AgileException {
        Iterator<PropertyDiff> propertyDiffs = getObjectDiffOf(object).getPropertyDiffs().iterator();
        List<Property> selectedChanges = new ArrayList<Property>();
        while (propertyDiffs.hasNext()) {
            PropertyDiff propertyDiff = propertyDiffs.next();
            selectedChanges.add(propertyDiff.getProperty(isFetchSource));
        }
        return selectedChanges;
    }

    public ObjectDiff get(int i) {
        return objectsDiffs.get(i);
    }

    public List<ObjectDiff> getObjectsDiffs() {
        // The live list is returned, so callers' changes alter this collection.
        return objectsDiffs;
    }

    /**
     * Entry strings are appended as they are, with no separator added.
     */
    public String toString() {
        StringBuilder output = new StringBuilder("<ObjectsDifferences>\n");
        Iterator<ObjectDiff> iter = getObjectsDiffs().iterator();
        while (iter.hasNext()) {
            ObjectDiff objectDiff = iter.next();
            output.append(objectDiff.toString());
        }// end while
        output.append("</ObjectsDifferences>");
        return output.toString();
    }
}
