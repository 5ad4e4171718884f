/*
 * Pairs a Bobj InfoObject with a full path string: getObject exposes the InfoObject, getText reads
 * its current name, and the path is kept as given.
 */
package com.zendenia.bobjxi40.bo;

import com.businessobjects.enterprise.infoobject.InfoObject;

public class BobjXi40ObjectWrapper implements IBobjXi40ObjectWrapper {

	private InfoObject object;
	private String fullPath;
	
	public BobjXi40ObjectWrapper(InfoObject object, String fullPath) {
		super();
		this.object = object;
		this.fullPath = fullPath;
	}

	public Object getObject() {
		return this.object;
	}

	public String getText() {
		return this.object.getName();
	}
	
	public String getFullPath() {
		return this.fullPath;
	}

}
