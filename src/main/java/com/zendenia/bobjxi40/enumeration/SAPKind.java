package com.zendenia.bobjxi40.enumeration;

import com.zendenia.bobjxi40.exceptions.BobjXi40Exception;

import java.util.HashMap;
import java.util.Map;

/**
 * The Enum SAPKind.
 */
public enum SAPKind {
	/** The Webi kind on SAP Business Objects server. */
	WEBI,
	
	/** The Crystal Report kind on SAP Business Objects server. */
	CRYSTAL,
	
	/** The Folder kind on SAP Business Objects server. */
	FOLDER,
	
	/** The Publication kind on SAP Business Objects server. */
	PUBLICATION;
	
	/** Mapped values. */
	private static final Map<String, SAPKind> kind = new HashMap<String, SAPKind>();
	
	// Creating a hash map with the mapped values
	static {
		// The keys are case-sensitive server kind names; "webi" or "Crystal" would not match.
		kind.put("Webi", SAPKind.WEBI);
		kind.put("CrystalReport", SAPKind.CRYSTAL);
		kind.put("Folder", SAPKind.FOLDER);
		kind.put("Publication", SAPKind.PUBLICATION);
	}
	
	/**
	 * Gets the kind.
	 * 
	 * @param key
	 *            the kind on SAP Business Objects server
	 * @return the kind
	 * @throws BobjXi40Exception
	 *             the bobj xi 40 exception
	 */
	public static SAPKind getKind(String key) throws BobjXi40Exception {
		// Unknown keys, including null, throw instead of returning null, and the message includes
		// the rejected key.
		if (kind.containsKey(key))
			return kind.get(key);
		throw new BobjXi40Exception("This format on SAP Business Objects server is not valid: " + key);
			
	}
}
