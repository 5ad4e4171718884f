/*
 * Persistable entry for a string leaf of a property table, holding its text in a LongString. Its
 * type is always string.
 */
package com.zendenia.core.propertytable.bo;

import com.zendenia.core.longstring.bo.LongString;
import com.zendenia.core.runtime.AgileEntity;

public class LeafPropertyEntry extends AgileEntity implements IPropertyEntry {

	private String tableUuid;
	private String key;
	private LongString value;

	@Override
	public String getTableUuid() {
		return tableUuid;
	}

	@Override
	public void setTableUuid(String uuid) {
		this.tableUuid = uuid;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * PropertyTable and PropertyMapsToJsonConverter call getString() on this value without a null
	 * check, so it must be set before the entry is read back.
	 */
	public LongString getValue() {
		return value;
	}

	public void setValue(LongString value) {
		this.value = value;
	}

	@Override
	public PropertyEntryType getType() {
		return PropertyEntryType.string;
	}

}
