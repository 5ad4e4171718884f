package com.zendenia.bobjxi40.bo;

/**
 * 
 * A wrapper for objects in Bobj XI 4.0.
 * 
 */
public interface IBobjXi40ObjectWrapper {

	/**
	 * Returns the wrapped object as Object; callers cast it to the type they expect.
	 */
	public Object getObject();

	public String getText();

	public String getFullPath();

}
