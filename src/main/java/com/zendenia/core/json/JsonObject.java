/*
 * Read-only IJsonObject over a string-keyed map: the constructor wraps the map once, and every
 * accessor reads through that wrapper.
 */
package com.zendenia.core.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JsonObject implements IJsonObject {

    private Map<String, Object> value; 
    
    /**
     * Wraps the given map in an unmodifiable view.
     * @param value
     */
    public JsonObject(Map<String, Object> value) {
        super();
        // Collections.unmodifiableMap is a view, not a copy, so later changes the caller makes to
        // the original map still show through get, size and getKeys.
        this.value = Collections.unmodifiableMap(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object get(String key) {
        return this.value.get(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getKeys() {
        // Keys are copied into a new list before sorting, so the returned list can be changed
        // freely; order ignores case, e.g. b, A, c comes back as A, b, c.
        List<String> result = new ArrayList<String>(this.value.keySet());
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return this.value.size();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getData() {
    	return value;
    }
}
