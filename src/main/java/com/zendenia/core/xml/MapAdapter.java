/*
 * Lets JAXB write a String-to-String map as an array of StringMap key/value elements, and rebuild
 * a HashMap from such an array when reading.
 */
package com.zendenia.core.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MapAdapter extends XmlAdapter<StringMap[], Map<String, String>> {
	public StringMap[] marshal(Map<String, String> arg0) throws Exception {
		// A null map marshals to null, so no elements are written.
		if (arg0 == null) {
			return null;
		}
		StringMap[] mapElements = new StringMap[arg0.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : arg0.entrySet()) {
			mapElements[i++] = new StringMap(entry.getKey(), entry.getValue());
		}
		return mapElements;
	}

	public Map<String, String> unmarshal(StringMap[] arg0) throws Exception {
		Map<String, String> r = new HashMap<String, String>();
		// A later duplicate key overwrites an earlier one; a null array throws
		// NullPointerException here.
		for (StringMap mapelement : arg0)
			r.put(mapelement.key, mapelement.value);
		return r;
	}
}
