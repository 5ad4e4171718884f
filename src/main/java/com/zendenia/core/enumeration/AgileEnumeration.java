/*
 * Base for enumeration-like values identified by an integer key and a display name, where each
 * keyed constructor registers the value in the shared AgileEnumerations registry. Equality and
 * hashing use only the key, while ordering uses the name, and the JAXB adapter maps unmarshalled
 * values back onto registered instances.
 */
package com.zendenia.core.enumeration;

import com.zendenia.util.Assert;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlJavaTypeAdapter(type=AgileEnumeration.class, value=AgileEnumeration.AAdapter.class)
public class AgileEnumeration implements Comparable<AgileEnumeration> {

	
	private Integer key;
	private String name;

	/**
	 * Unmarshalling swaps the freshly built object for the registered instance with the same key,
	 * so the result is the shared constant; a key missing from the registry gives null.
	 */
	static class AAdapter extends XmlAdapter<AgileEnumeration, AgileEnumeration>{

		@Override
		public AgileEnumeration marshal(AgileEnumeration v) throws Exception {
			return v;
		}

		@Override
		public AgileEnumeration unmarshal(AgileEnumeration v)
				throws Exception {
			return AgileEnumerations.getInstance().getEnumerations().get(v.getKey());
		}
		
	}
	
	public AgileEnumeration(int key, String name) {
		this.key = key;
		this.name = name;
		// The key must be new to the shared registry: a second value built with key 801, for
		// example, fails this check, so the key ranges of all subclasses must stay disjoint.
		Assert.isTrue(!AgileEnumerations.getInstance().getEnumerations().containsKey(key), "Key already in the map.");
		AgileEnumerations.getInstance().addEnumerations(this);
	}

	/**
	 * Leaves key and name null and registers nothing.
	 */
	public AgileEnumeration() {}

	/*
	 * Compares the key of this enumeration with the given integer.
	 */
	public int compareTo(Integer anotherInteger) {
		return key.compareTo(anotherInteger);
	}

	@Override
	public int compareTo(AgileEnumeration o) {
		// Orders by display name rather than by key; a null argument ranks after this value.
		if (o==null)
			return -1;
		return this.toString().compareTo(o.toString());
	}
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) { 
	        return false; 
	    } 
		if (!(obj instanceof AgileEnumeration)) {
			return false;
		} else {
			AgileEnumeration other = (AgileEnumeration)obj;
			if (this.getKey()==null) {
				if (other.getKey()==null) {
					return true;
				}
				
				return false;
			} else {
				if (other.getKey() == null) {
					return false;
				} else {
					return this.getKey().equals(other.getKey());
				}
			}
		}
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		if (key==null) {
			return 0;
		} else {
			return key.hashCode();
		}
	}

	@Override
	public String toString() {
		return name;		
	}

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public String getName() {
		return this.name;
	}
}
