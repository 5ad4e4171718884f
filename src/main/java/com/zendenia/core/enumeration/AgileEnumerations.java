package com.zendenia.core.enumeration;

import java.util.HashMap;
import java.util.Map;

/**
 * This singleton is a registry of all enumeration values, keyed by their key.
 */
public class AgileEnumerations {
	/**
	 * Created lazily on first getInstance call; enumeration constructors call it, so the first
	 * constant built creates it.
	 */
	private static AgileEnumerations instance;	
	
	private Map<Integer,AgileEnumeration> enumerations;

	private AgileEnumerations() {
		enumerations = new HashMap<Integer, AgileEnumeration>();
	}	

	/**
	 * adds an enumeration value to the registry, keyed by its key.
	 * @param enumeration the enumeration value to add
	 */
	private void addEnumeration(AgileEnumeration enumeration){
		enumerations.put(enumeration.getKey(), enumeration);
	}

	public void addEnumerations(AgileEnumeration ...enumerations){
		for (AgileEnumeration num : enumerations) {
			addEnumeration(num);
		}		
	}
	

	public Map<Integer, AgileEnumeration> getEnumerations() {
		// Returns the live map; callers can read and change the registry directly.
		return enumerations;
	}

	/**
	 * retrieves the unique instance of this class
	 * @return the {@link AgileEnumerations} instance
	 */
	public static AgileEnumerations getInstance(){
		// The lock keeps two threads from each creating a registry and losing the values
		// registered in the other.
		synchronized (AgileEnumerations.class) {
			if (instance == null){
				instance = new AgileEnumerations();
			}					
		}

		return instance;
	}
}
