/*
 * Wraps a list as a read-only JSON array; get, size and getData all read the same unmodifiable
 * view, so callers cannot change the array through it.
 */
package com.zendenia.core.json;

import java.util.Collections;
import java.util.List;

public class JsonArray implements IJsonArray {

    private List<Object> value;

    /**
     * Wraps the given list in an unmodifiable view.
     * @param value
     */
    public JsonArray(List<Object> value) {
        super();
        // This is a view, not a copy, so later changes to the caller's list still show through.
        this.value = Collections.unmodifiableList(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object get(int index) {
        return this.value.get(index);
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
    public List<Object> getData() {
        return value;
    }
}
