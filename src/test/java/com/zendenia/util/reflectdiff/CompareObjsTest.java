/*
 * Checks that CompareObjs finds the one differing property of two users and that ReflectHelper can
 * copy it from one to the other.
 */
package com.zendenia.util.reflectdiff;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.zendenia.core.base.bo.User;

public class CompareObjsTest {

	@Test
	public void comparesTwoObjectsAndPatchesOneToMatchTheOther() throws Exception {
		User source = new User("alice", "hash-a");
		User target = new User("alice", "hash-b");
		// Copying uuid and creation date leaves the hash as the only difference, which the count
		// of 1 relies on.
		target.setUuid(source.getUuid());
		target.setCreationDate(source.getCreationDate());

		List<PropertyDiff> diffs = CompareObjs.compareObjProperties(source, target, false);

		assertEquals(1, diffs.size());
		PropertyDiff diff = diffs.get(0);
		assertEquals("getHash", diff.getMethodName());
		// Applying the source side of the diff to target leaves nothing to compare.
		ReflectHelper.setObjToMatchMethodProperties(diff.getProperty(PropertyDiff.SOURCE), target);
		assertEquals("hash-a", target.getHash());
		assertEquals(0, CompareObjs.compareObjProperties(source, target, false).size());
	}
}
