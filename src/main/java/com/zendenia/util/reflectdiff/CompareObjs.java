/*
 * Turns objects into lists of Property values through ReflectHelper and builds PropertyDiff lists
 * from them. compareObjProperties pairs the properties of two objects by position.
 * generateAddedDiffs and generateDeletedDiffs pair every property of one entity with a null on the
 * other side. printDiff writes both sides of each diff to standard output.
 */
package com.zendenia.util.reflectdiff;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compare 2 objects and get diffs in its properties.
 * 
 */
public class CompareObjs {

	public static List<PropertyDiff> compareObjProperties(Object theObjA, Object theObjB, boolean importExportContext)
			throws AgileException {
		Assert.isNotNull(theObjA);
		Assert.isNotNull(theObjB);
		List<Property> resultA = ReflectHelper.getDiffMethodsAndValues(theObjA, importExportContext);
		List<Property> resultB = ReflectHelper.getDiffMethodsAndValues(theObjB, importExportContext);
		// Both lists must come back in the same order for objects of the same type, because
		// compareMethodsValues matches them by index.
		List<PropertyDiff> diffList = compareMethodsValues(resultA, resultB);
		return diffList;
	}

	/*
	 * private methods *
	 */
	/**
	 * Assume objectA & objectB is of same Object type.
	 */
	@SuppressWarnings("unchecked")
	private static List<PropertyDiff> compareMethodsValues(List<Property> objA, List<Property> objB)
			throws AgileException {
		Assert.isNotNull(objA);
		Assert.isNotNull(objB);
		// If the lengths differ, the objects cannot be paired index by index, so the whole
		// comparison fails instead of returning a partial list.
		if (objA.size() != objB.size()) {
			throw new AgileException("Error occured when comparing 2 objects");
		}
		Iterator<Property> iteratorA = objA.iterator();
		Iterator<Property> iteratorB = objB.iterator();
		List<PropertyDiff> diffList = new ArrayList<PropertyDiff>();

		while ( iteratorA.hasNext() ) {
			Property mpA = iteratorA.next();
			Property mpB = iteratorB.next();
			// Property.equals checks only the name and the return value, so two entries with equal
			// names and equal values produce no diff.
			if ( !mpA.equals(mpB) ) {
				PropertyDiff diff = new PropertyDiff(mpA, mpB);
				diffList.add(diff);
			}
		}
		return diffList;
	}

	/**
	 * Every element must be a PropertyDiff with both sides set, as compareObjProperties builds
	 * them.
	 */
	public static void printDiff(List diffs) {
		Iterator iterator = diffs.iterator();
		while (iterator.hasNext()) {
			PropertyDiff diff = (PropertyDiff) iterator.next();
			diff.getPropertySource().printReturnValue();
			diff.getPropertyTarget().printReturnValue();
		}
	}

	public static List<PropertyDiff> generateAddedDiffs(AgileEntity entity, boolean importExportContext)
			throws AgileException {
		return getDiffs(entity, true, importExportContext);
	}

	public static List<PropertyDiff> generateDeletedDiffs(AgileEntity entity, boolean importExportContext)
			throws AgileException {
		return getDiffs(entity, false, importExportContext);
	}

	private static List<PropertyDiff> getDiffs(AgileEntity entity, boolean rightSideNull, boolean importExportContext)
			throws AgileException {
		Assert.isNotNull(entity);

		List<PropertyDiff> diffList = new ArrayList<PropertyDiff>();

		for ( Property property : ReflectHelper.getDiffMethodsAndValues(entity, importExportContext) ) {
			// A null target makes PropertyDiff.isNew true, and a null source makes isDeleted true.
			if (rightSideNull) {
				diffList.add(new PropertyDiff(property, null));
			} else {
				diffList.add(new PropertyDiff(null, property));
			}
		}

		return diffList;
	}
}
