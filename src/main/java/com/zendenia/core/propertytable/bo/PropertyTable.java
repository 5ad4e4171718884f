/*
 * Holds one entity's property table as two path-keyed maps, container entries and string leaf
 * entries, and exposes it as a JSON object. setJsonObject flattens a JSON tree into the maps
 * through JsonToPropertyMapsConverter and tags entries with the container's uuid. getJsonObject
 * rebuilds a tree from the maps through PropertyMapsToJsonConverter.
 */
package com.zendenia.core.propertytable.bo;

import com.zendenia.core.json.IJsonObject;
import com.zendenia.core.propertytable.json.JsonToPropertyMapsConverter;
import com.zendenia.core.propertytable.json.PropertyMapsToJsonConverter;
import com.zendenia.core.runtime.AgileEntity;

import java.util.HashMap;
import java.util.Map;

public class PropertyTable {

	private AgileEntity container;

	/**
	 * Free-form label, empty by default; no other method here reads it.
	 */
	private String type = "";

	/**
	 * Keyed by slash-separated path such as "a/0". The root object has no entry.
	 */
	private Map<String, ContainerPropertyEntry> containerEntries = new HashMap<String, ContainerPropertyEntry>();

	private Map<String, LeafPropertyEntry> leafEntries = new HashMap<String, LeafPropertyEntry>();

	public PropertyTable(AgileEntity container) {
		super();
		this.container = container;
	}

	/**
	 * For Hibernate, which sets the container afterwards as the parent of this component.
	 */
	@SuppressWarnings("unused")
	private PropertyTable() {
	}

	@SuppressWarnings("unused")
	private AgileEntity getContainer() {
		return container;
	}

	@SuppressWarnings("unused")
	private void setContainer(AgileEntity container) {
		this.container = container;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds a new tree from the current maps on each call. Edits to the returned object do not
	 * change this table unless it is passed back to setJsonObject.
	 */
	public IJsonObject getJsonObject() {
		PropertyMapsToJsonConverter converter = new PropertyMapsToJsonConverter();
		IJsonObject rootJsonObject = converter.convert(containerEntries, leafEntries);
		return rootJsonObject;
	}

	public void setJsonObject(IJsonObject rootJsonObject) {
		// The container must be set, either by the constructor or by Hibernate, because its uuid
		// becomes every entry's table uuid.
		JsonToPropertyMapsConverter converter = new JsonToPropertyMapsConverter(container.getUuid());
		converter.updatePropertyEntryMaps(containerEntries, leafEntries, rootJsonObject);
	}

	public Map<String, PropertyEntryType> getContainerTypes() {
		HashMap<String, PropertyEntryType> result = new HashMap<String, PropertyEntryType>();
		for (ContainerPropertyEntry entry : this.containerEntries.values()) {
			result.put(entry.getKey(), entry.getType());
		}
		return result;
	}

	/**
	 * Flattens leaves to path -> text, for example "c/0" -> "y". Every leaf must hold a LongString
	 * value.
	 */
	public Map<String, String> getLeafValues() {
		HashMap<String, String> result = new HashMap<String, String>();
		for (LeafPropertyEntry entry : this.leafEntries.values()) {
			result.put(entry.getKey(), entry.getValue().getString());
		}
		return result;
	}

}
