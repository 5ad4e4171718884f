/*
 * Kinds of property table node: two container kinds and string leaves.
 */
package com.zendenia.core.propertytable.bo;

public enum PropertyEntryType {

	object, array, string

}
