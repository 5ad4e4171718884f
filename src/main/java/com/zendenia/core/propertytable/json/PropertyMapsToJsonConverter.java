/*
 * Rebuilds a JSON tree from path-keyed container and leaf entries. Paths are processed in sorted
 * order, containers first and leaves second, so each parent collection exists before its children
 * attach. Both passes share two path-keyed lookups: jsonMap holds the JsonObject or JsonArray
 * wrappers, and collectionMap holds the backing Map or List that children are inserted into.
 */
package com.zendenia.core.propertytable.json;

import com.zendenia.core.json.IJsonObject;
import com.zendenia.core.json.JsonArray;
import com.zendenia.core.json.JsonObject;
import com.zendenia.core.propertytable.bo.ContainerPropertyEntry;
import com.zendenia.core.propertytable.bo.LeafPropertyEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class PropertyMapsToJsonConverter {

	public IJsonObject convert(Map<String, ContainerPropertyEntry> containerEntries,
			Map<String, LeafPropertyEntry> leafEntries) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		Map<String, Object> collectionMap = new HashMap<String, Object>();
		Map<String, Object> rootMap = new HashMap<String, Object>();
		JsonObject rootObject = new JsonObject(rootMap);
		// The root is registered under the empty path, which is the parent of every top-level
		// path.
		jsonMap.put("", rootObject);
		collectionMap.put("", rootMap);

		// TreeSet string order puts a prefix before its extensions ("a" < "a/b"), so a container
		// is created before any container nested in it.
		TreeSet<String> sortedContainerPaths = new TreeSet<String>(containerEntries.keySet());
		ContainerVisitor containerVisitor = new ContainerVisitor(containerEntries);
		visit(jsonMap, collectionMap, sortedContainerPaths, containerVisitor);
		
		// Leaves run after all containers, so a leaf's parent already exists wherever its path
		// sorts.
		TreeSet<String> sortedLeafPaths = new TreeSet<String>(leafEntries.keySet());
		LeafVisitor leafVisitor = new LeafVisitor(leafEntries);
		visit(jsonMap, collectionMap, sortedLeafPaths, leafVisitor);

		return rootObject;
	}

	private void visit(Map<String, Object> jsonMap, Map<String, Object> collectionMap, TreeSet<String> sortedPaths,
			IVisitor visitor) {
		for (String path : sortedPaths) {
			String parentPath;
			String childSegment;
			// Splits at the last slash: "a/b/c" gives parent "a/b" and segment "c", while "a"
			// gives parent "" and segment "a".
			int splitIndex = path.lastIndexOf("/");
			if (splitIndex < 0) {
				parentPath = "";
				childSegment = path;
			} else {
				parentPath = path.substring(0, splitIndex);
				childSegment = path.substring(splitIndex + 1);
			}

			Map<String, Object> parentMap = null;
			List<Object> parentList = null;

			int childIndex = 0;

			// A parent that is neither a Map nor a List throws IllegalArgumentException. This
			// includes a path never registered (null) and a leaf path, since leaves are not stored
			// in collectionMap.
			Object parentCollection = collectionMap.get(parentPath);
			if (parentCollection instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> tempParentMap = (Map<String, Object>) parentCollection;
				parentMap = tempParentMap;
			} else if (parentCollection instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<Object> tempParentList = (List<Object>) parentCollection;
				parentList = tempParentList;
				// Under an array the segment must be decimal digits, or parseInt throws
				// NumberFormatException.
				childIndex = Integer.parseInt(childSegment);
				// Pads with null placeholders until index childIndex exists, because string order
				// visits "c/10" before "c/2". Trace: on an empty list, "c/10" pads ten nulls and
				// inserts at 10, giving size 11. "c/2" then removes the null at 2 and inserts
				// there, so the size stays 11.
				for (int i = childIndex - parentList.size(); i > 0; i--) {
					parentList.add(null);
				}
				// paths are not visited in numeric order, so the slot may already hold a null placeholder
				if (childIndex < parentList.size()) {
					parentList.remove(childIndex);
				}
			} else {
				throw new IllegalArgumentException("sortedPaths");
			}

			// Exactly one of parentMap and parentList is non-null here, and childIndex stays 0
			// unless the parent is a list.
			visitor.visit(jsonMap, collectionMap, path, parentPath, childSegment, parentMap, parentList, childIndex);
		}
	}

	private static interface IVisitor {
		void visit(Map<String, Object> jsonMap, Map<String, Object> collectionMap, String path, String parentPath,
				String childSegment, Map<String, Object> parentMap, List<Object> parentList, int childIndex);
	}

	/**
	 * Creates the empty collection for a container path, attaches its wrapper to the parent, and
	 * registers both so later paths can nest under it.
	 */
	private static class ContainerVisitor implements IVisitor {

		private Map<String, ContainerPropertyEntry> containerEntries;

		public ContainerVisitor(Map<String, ContainerPropertyEntry> containerEntries) {
			this.containerEntries = containerEntries;
		}

		@Override
		public void visit(Map<String, Object> jsonMap, Map<String, Object> collectionMap, String path,
				String parentPath, String childSegment, Map<String, Object> parentMap, List<Object> parentList, int childIndex) {
			ContainerPropertyEntry currentPropertyEntry = containerEntries.get(path);
			// An entry whose type is string falls to default and throws.
			switch (currentPropertyEntry.getType()) {
			case object: {
				Map<String, Object> currentMap = new HashMap<String, Object>();
				JsonObject jsonObject = new JsonObject(currentMap);
				if (parentMap != null) {
					parentMap.put(childSegment, jsonObject);
				}
				if (parentList != null) {
					parentList.add(childIndex, jsonObject);
				}
				jsonMap.put(path, jsonObject);
				// The raw collection, not the wrapper, is registered so children are inserted
				// directly into it.
				collectionMap.put(path, currentMap);
				break;
			}
			case array: {
				List<Object> currentList = new ArrayList<Object>();
				JsonArray jsonArray = new JsonArray(currentList);
				if (parentMap != null) {
					parentMap.put(childSegment, jsonArray);
				}
				if (parentList != null) {
					parentList.add(childIndex, jsonArray);
				}
				jsonMap.put(path, jsonArray);
				collectionMap.put(path, currentList);
				break;
			}
			default:
				throw new IllegalArgumentException("containerEntries");
			}
		}
	}

	/**
	 * Attaches a leaf's text to its parent. Leaves are registered in neither map, so no path can
	 * nest under a leaf.
	 */
	private static class LeafVisitor implements IVisitor {

		private Map<String, LeafPropertyEntry> leafEntries;

		public LeafVisitor(Map<String, LeafPropertyEntry> leafEntries) {
			this.leafEntries = leafEntries;
		}

		@Override
		public void visit(Map<String, Object> jsonMap, Map<String, Object> collectionMap, String path,
				String parentPath, String childSegment, Map<String, Object> parentMap, List<Object> parentList, int childIndex) {
			LeafPropertyEntry currentPropertyEntry = leafEntries.get(path);
			String currentString = currentPropertyEntry.getValue().getString();
			if (parentMap != null) {
				parentMap.put(childSegment, currentString);
			}
			if (parentList != null) {
				parentList.add(childIndex, currentString);
			}
		}
	}

}
