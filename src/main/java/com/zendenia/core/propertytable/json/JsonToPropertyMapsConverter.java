/*
 * Flattens a JSON object tree into two caller-supplied maps keyed by slash-separated paths: one
 * for object and array containers, one for string leaves. updatePropertyEntryMaps clears both maps
 * and passes an anonymous Visitor to visit, which walks the tree breadth-first and calls it once
 * per node. Every entry gets its path as key and the constructor's table UUID. The root gets no
 * entry, and values other than objects, arrays and strings are neither recorded nor descended
 * into.
 */
package com.zendenia.core.propertytable.json;

import com.zendenia.core.json.IJsonArray;
import com.zendenia.core.json.IJsonObject;
import com.zendenia.core.longstring.bo.LongString;
import com.zendenia.core.propertytable.bo.ContainerPropertyEntry;
import com.zendenia.core.propertytable.bo.IPropertyEntry;
import com.zendenia.core.propertytable.bo.LeafPropertyEntry;
import com.zendenia.core.propertytable.bo.PropertyEntryType;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public class JsonToPropertyMapsConverter {

	private String tableUuid;

	public JsonToPropertyMapsConverter(String tableUuid) {
		this.tableUuid = tableUuid;
	}

	public void updatePropertyEntryMaps(Map<String, ContainerPropertyEntry> containerPropertyEntryMap,
			Map<String, LeafPropertyEntry> leafPropertyEntryMap, IJsonObject rootJsonObject) {

		// Both maps are cleared so that entries from an earlier call do not remain.
		containerPropertyEntryMap.clear();
		leafPropertyEntryMap.clear();

		visit(rootJsonObject, new Visitor() {
			@Override
			public void visitJsonObject(String currentPath, IJsonObject currentJsonObject) {
				// The root is queued with the empty path, so this check keeps it out of the
				// container map while nested objects, even empty ones, are still recorded.
				if (!currentPath.isEmpty()) {
					visitJsonContainer(currentPath, PropertyEntryType.object);
				}
			}

			@Override
			public void visitJsonArray(String currentPath, IJsonArray currentJsonArray) {
				visitJsonContainer(currentPath, PropertyEntryType.array);
			}

			@Override
			public void visitString(String currentPath, String currentString) {
				LeafPropertyEntry leafPropertyEntry = new LeafPropertyEntry();
				visitJson(leafPropertyEntry, currentPath);
				LongString longString = new LongString();
				longString.setString(currentString);
				leafPropertyEntry.setValue(longString);
				leafPropertyEntryMap.put(currentPath, leafPropertyEntry);
			}

			private void visitJsonContainer(String currentPath, PropertyEntryType type) {
				ContainerPropertyEntry containerPropertyEntry = new ContainerPropertyEntry();
				visitJson(containerPropertyEntry, currentPath);
				containerPropertyEntry.setType(type);
				containerPropertyEntryMap.put(currentPath, containerPropertyEntry);
			}

			// Both entry kinds go through here, so containers and leaves set key and table UUID
			// the same way.
			private void visitJson(IPropertyEntry propertyEntry, String currentPath) {
				propertyEntry.setKey(currentPath);
				propertyEntry.setTableUuid(tableUuid);
			}
		});

	}

	/**
	 * The FIFO queue gives breadth-first order, so each container is reported before any of its
	 * descendants.
	 */
	private void visit(IJsonObject rootJsonObject, Visitor visitor) {
		Queue<VisitObject> toVisit = new ArrayDeque<VisitObject>();
		toVisit.add(new VisitObject("", rootJsonObject));
		while (!toVisit.isEmpty()) {
			VisitObject currentVisitObject = toVisit.remove();
			String currentPath = currentVisitObject.path;
			// Top-level keys get no leading slash; e.g. root key "a" gives "a", its array "list"
			// gives "a/list", and element 0 gives "a/list/0".
			String nextPathPrefix = currentPath.isEmpty() ? "" : currentPath + "/";
			Object currentJson = currentVisitObject.json;

			if (currentJson instanceof IJsonObject) {
				IJsonObject currentJsonObject = (IJsonObject) currentJson;
				visitor.visitJsonObject(currentPath, currentJsonObject);
				for (String key : currentJsonObject.getKeys()) {
					toVisit.add(new VisitObject(nextPathPrefix + key, currentJsonObject.get(key)));
				}
			} else if (currentJson instanceof IJsonArray) {
				IJsonArray currentJsonArray = (IJsonArray) currentJson;
				visitor.visitJsonArray(currentPath, currentJsonArray);
				for (int i = 0; i < currentJsonArray.size(); i++) {
					toVisit.add(new VisitObject(nextPathPrefix + i, currentJsonArray.get(i)));
				}
			} else if (currentJson instanceof String) {
				String currentString = (String) currentJson;
				visitor.visitString(currentPath, currentString);
			}
		}
	}

	/**
	 * All methods are empty, so a subclass overrides only the node kinds it needs.
	 */
	private static class Visitor {

		public void visitJsonObject(String currentPath, IJsonObject currentJsonObject) {
		}

		public void visitJsonArray(String currentPath, IJsonArray currentJsonArray) {
		}

		public void visitString(String currentPath, String currentString) {
		}

	}

	/**
	 * Holds a queued child and its path; json is Object because a child can be any kind of value.
	 */
	private static class VisitObject {
		public String path;
		public Object json;

		public VisitObject(String path, Object json) {
			this.path = path;
			this.json = json;
		}

	}
}
