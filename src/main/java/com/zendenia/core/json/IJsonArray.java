package com.zendenia.core.json;

public interface IJsonArray {

    /**
     * Returns the value at the index in the array.
     * 
     * @param index
     * @return object
     */
    public Object get(int index);

    /**
     * Returns the number of elements in the array.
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
