/*
 * Persistable entry for a non-leaf node of a property table, storing its kind as a byte code: 0
 * object, 1 array, 2 string.
 */
package com.zendenia.core.propertytable.bo;

import com.zendenia.core.runtime.AgileEntity;

public class ContainerPropertyEntry extends AgileEntity implements IPropertyEntry {

	private String tableUuid;
	private String key;
	private byte type;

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
	 * A fresh instance holds code 0 and so reports object. A code outside 0 to 2 throws
	 * AssertionError.
	 */
	@Override
	public PropertyEntryType getType() {
		switch (type) {
		case 0:
			return PropertyEntryType.object;
		case 1:
			return PropertyEntryType.array;
		case 2:
			return PropertyEntryType.string;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Only object and array are accepted here; passing string throws AssertionError, so this
	 * setter never writes code 2.
	 */
	public void setType(PropertyEntryType propertyEntryType) {
		switch (propertyEntryType) {
		case object:
			type = 0;
			break;
		case array:
			type = 1;
			break;
		default:
			throw new AssertionError();
		}
	}
}
