/*
 * Tree node that pairs a name and a list of formatted properties with child wrappers, rendered
 * recursively into plain text by buildDetails.
 */
package com.zendenia.core.properties;

import com.zendenia.util.reflectdiff.FormattedProperty;

import java.util.ArrayList;
import java.util.List;

public class PropertyWrapper {
	private String name;
	private List<FormattedProperty> properties;
	private List<PropertyWrapper> references;

	/**
	 * The given properties list is stored as is. references starts empty and grows only through
	 * addReference.
	 */
	protected PropertyWrapper(String name,
			List<FormattedProperty> properties) {
		super();
		this.name = name;
		this.properties = properties;
		this.references = new ArrayList<PropertyWrapper>();
	}

	public void addReference(PropertyWrapper reference) {
		references.add(reference);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public List<FormattedProperty> getProperties() {
		return properties;
	}

	public List<PropertyWrapper> getReferences() {
		return references;
	}
	
	/**
	 * Works depth-first: this node's properties come first as "name : value" lines, then each
	 * child as a blank line, its name followed by ": ", and its own details. Example: property
	 * id=7 and child "Slot" with cap=2 give "id : 7\n\nSlot: \ncap : 2\n". Nested levels are not
	 * indented.
	 */
	public String buildDetails() {
		StringBuffer buffer = new StringBuffer();
		for (FormattedProperty fp : properties) {
			buffer.append(fp.getName()).append(" : ")
					.append(fp.getValue()).append('\n');
		}
		for(PropertyWrapper propertyWrapper : references) {
			buffer.append('\n');
			buffer.append(propertyWrapper.getName()).append(": \n");
			buffer.append(propertyWrapper.buildDetails());
		}
		return buffer.toString();
	}	

}
