package com.zendenia.core.json;

import java.util.List;

public interface IJsonObject {

    /**
     * If the key does not exist in the object, return null. Otherwise, returns
     * the value for the key
     * 
     * @param key
     * @return object
     */
    public Object get(String key);

    /**
     * Returns, for the object, an ordered list of keys. Exclude the order for
     * the nested JSON objects.
     * 
     * @return keys
     */
    public List<String> getKeys();

    /**
     * Return the size of the json object.
     * 
     * @return size
     */
    public int size();

    /**
     * Return the underlying object. Don't edit this!!!!
     * 
     * @return
     */
    public Object getData();

}
