/*
 * Computes and applies the difference between two workflows by matching their entities on UUID.
 * diff sorts both entity lists and walks them together like a merge. Matched pairs become field
 * diffs, source-only entities become new, and target-only ones are ignored. patch then applies
 * those diffs to the target's entities and adds the new ones.
 */
package com.zendenia.core.transfer;

import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowUtil {

	/**
	 * Ýki workflow objesi arasýndaki farký bul
	 */

	public static WorkflowDiff diff(Workflow source, Workflow target) {
		List<AgileEntity> itemsS = source.getWorklowObjects();
		List<AgileEntity> itemsT = target.getWorklowObjects();
		// Each list is sorted in place by UUID because the merge walk below relies on ascending
		// order to decide which side is behind.
		for (List<AgileEntity> item : new List[] { itemsS, itemsT }) {
			Collections.sort(item, new Comparator<AgileEntity>() {
	
				@Override
				public int compare(AgileEntity o1, AgileEntity o2) {
					return o1.getUuid().compareTo(o2.getUuid());
				}
			});
		}
		
		fetchLogProvider().debug("source items: ", itemsS);
		fetchLogProvider().debug("target items: ", itemsT);

		WorkflowDiff wd = new WorkflowDiff();
		wd.addSourceEntities(itemsS);

		int i = 0;
		int j = 0;

		// Example: source UUIDs a,b,d and target b,c make a new and give a diff for b. c is
		// skipped, and the trailing loop picks up d.
		while (i < itemsS.size() && j < itemsT.size()) {
			AgileEntity s = itemsS.get(i);
			AgileEntity t = itemsT.get(j);
			int cmp = s.getUuid().compareTo(t.getUuid());
			if (cmp == 0) {
				diffEntity(s, t, wd);
				i++;
				j++;
			} else if (cmp < 0) {
				fetchLogProvider().debug("new entity found: ", s);
				wd.addNewEntity(s);
				i++;
			} else {
				fetchLogProvider().debug("ignoring target entity: ", t);
				j++;
			}
		}
		while (i < itemsS.size()) {
			AgileEntity e = itemsS.get(i);
			fetchLogProvider().debug("new entity found: ", e);
			wd.addNewEntity(e);
			i++;
		}
		return wd;
	}

	private static void diffEntity(AgileEntity source, AgileEntity target, WorkflowDiff wd) {
		Map<String,Diff> diffMap = new HashMap<>();
		fetchLogProvider().debug("diffing entities source: ", source, " target:", target);
		// The target is diffed against the source and the result is filed under the target's UUID,
		// which equals the source's because only matched pairs reach here.
		target.diff(source, null, diffMap);
		wd.addDiff(target, diffMap);
	}

	public static void patch(Workflow target, WorkflowDiff wd) {
		for(AgileEntity entity : target.getWorklowObjects()) {
			if (!wd.hasDiff(entity.getUuid())) continue;
			AgileEntity sourceEntity = wd.getSourceEntity(entity.getUuid());
			entity.patch(sourceEntity,wd.getDiff(entity.getUuid()));
		}
		for(AgileEntity e : wd.getNewEntities()) {
			target.add(e);
		}
	}

	private static ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(WorkflowUtil.class);
	}

}
