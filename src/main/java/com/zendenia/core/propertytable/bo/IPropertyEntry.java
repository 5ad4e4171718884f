/*
 * Key and table-uuid access shared by container and leaf entries.
 */
package com.zendenia.core.propertytable.bo;

public interface IPropertyEntry {

	String getTableUuid();

	void setTableUuid(String uuid);

	String getKey();

	void setKey(String key);

	PropertyEntryType getType();

}
