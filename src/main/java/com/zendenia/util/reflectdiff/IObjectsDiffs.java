package com.zendenia.util.reflectdiff;

import com.zendenia.core.exceptions.AgileException;

import java.util.List;

/**
 *  If objectDiff for an object does not exists, should throw related exception 
 */
public interface IObjectsDiffs {

	/**
	 * Implementations look objects up by ObjectDiff equality, which compares only the wrapped
	 * object.
	 */
	public void add(ObjectDiff diff);

	public int getNumberOfObjectDiff();

	public boolean hasDiffFor(Object object);

	/**
	 * Throws when no diff exists for the object instead of returning null.
	 */
	public ObjectDiff getObjectDiffOf(Object object) throws AgileException;
	
	public List<Property> getPropertiesDiffs(Object object, boolean isFetchSource) throws AgileException;

	public ObjectDiff get(int i);

	public List<ObjectDiff> getObjectsDiffs();
}
