package com.zendenia.core.dispatcher;

import com.zendenia.core.executionUnit.bo.ObjGroup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups whose list-generator loop is in progress, with the rows still to run. The dispatcher
 * manager is a singleton, so the map is shared by every dispatching thread.
 */
public class LoopContext {

	/**
	 * Keyed by group; groups are equal by uuid, so a group reloaded in a later cycle finds its
	 * context.
	 */
	private final Map<ObjGroup, GroupContext> groups = new ConcurrentHashMap<ObjGroup, GroupContext>();

	/**
	 * Loop state of one group: the remaining rows and the number of iterations started after the
	 * first one.
	 */
	public static class GroupContext {

		private final Iterator<List<String>> iterator;
		private int count = 0;

		public GroupContext(Iterator<List<String>> iterator) {
			this.iterator = iterator;
		}

		public Iterator<List<String>> getIterator() {
			return iterator;
		}

		public void incrementCount() {
			count++;
		}

		public int getCount() {
			return count;
		}
	}

	public LoopContext() {
	}

	/**
	 * @return the loop state of the group, or null when no loop is in progress for it
	 */
	public GroupContext get(ObjGroup group) {
		return groups.get(group);
	}

	/**
	 * Starts a loop for the group at count 0, replacing any loop already recorded for it.
	 */
	public void add(ObjGroup group, Iterator<List<String>> iterator) {
		groups.put(group, new GroupContext(iterator));
	}

	public void remove(ObjGroup group) {
		groups.remove(group);
	}

	public void clear() {
		groups.clear();
	}

}
