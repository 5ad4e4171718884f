/*
 * Defines the four election codes as singleton subclasses registered in the shared enumeration
 * registry when the class loads.
 */
package com.zendenia.core.enumeration;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class EnmForceCode extends AgileEnumeration implements Serializable{

	private static final long serialVersionUID = 8356729076284264474L;

	public static final int IDBASE  = 4950;

	/**
	 * Keys do not follow declaration order: Elected 4951, Elected descendant 4952, Not elected
	 * 4953, Elected Parent 4954, and compareTo sorts by these names instead.
	 */
	public static final EnmForceCode ELECTED = new Elected();
	public static final EnmForceCode ELECTED_PARENT = new ElectedParent();
	public static final EnmForceCode ELECTED_DESCENDANT = new ElectedDescendant();
	public static final EnmForceCode NOT_ELECTED = new NotElected();

	public static class Elected extends EnmForceCode {
		private static final long serialVersionUID = 3711939420824403520L;

		public Elected(){
			super(IDBASE +1,"Elected");
		}
	}

	public static class ElectedDescendant extends EnmForceCode {
		private static final long serialVersionUID = 8335282892404384550L;

		public ElectedDescendant(){
			super(IDBASE +2,"Elected descendant");
		}
	}

	public static class NotElected extends EnmForceCode{
		private static final long serialVersionUID = -3945269905408997867L;

		public NotElected(){
			super(IDBASE +3,"Not elected");
		}
	}

	public static class ElectedParent extends EnmForceCode{
		private static final long serialVersionUID = -4852042693864159008L;

		public ElectedParent(){
			super(IDBASE +4,"Elected Parent");
		}
	}


	public EnmForceCode() { }

	/**
	 * Public, so other code may add codes, but each new key must lie outside those already
	 * registered by any enumeration class.
	 */
	public EnmForceCode(int key, String name) {
		super(key,name);
	}
}
