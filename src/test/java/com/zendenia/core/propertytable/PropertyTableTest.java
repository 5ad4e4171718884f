/*
 * Checks that a JsonObject holding a name and a JsonArray of twelve strings is set on an
 * ObjTaskDefinition and read back with its values, order and types intact.
 */
package com.zendenia.core.propertytable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.json.IJsonArray;
import com.zendenia.core.json.IJsonObject;
import com.zendenia.core.json.JsonArray;
import com.zendenia.core.json.JsonObject;

public class PropertyTableTest {

	@Test
	public void jsonObjectHoldingAJsonArrayIsWrittenAndReadBack() {
		List<Object> list = new ArrayList<Object>();
		// Builds "v0" through "v11" so each position has a value that can be checked afterwards.
		for (int i = 0; i < 12; i++) {
			list.add("v" + i);
		}
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("values", new JsonArray(list));
		root.put("name", "report");
		ObjTaskDefinition<?> task = new ObjTaskDefinition<>();

		// The round trip goes through the task's own setter and getter, with no repository
		// involved.
		task.setJsonObject(new JsonObject(root));
		IJsonObject read = task.getJsonObject();

		assertEquals("report", read.get("name"));
		// The nested array must come back typed as IJsonArray, holding the same twelve values in
		// the same order.
		assertTrue(read.get("values") instanceof IJsonArray);
		IJsonArray values = (IJsonArray) read.get("values");
		assertEquals(12, values.size());
		for (int i = 0; i < 12; i++) {
			assertEquals("v" + i, values.get(i));
		}
	}
}
