/*
 * Holds the result of comparing two workflows: entities found only on the source side, a map of
 * differences for each matched entity, and the source entities themselves. The last two are both
 * keyed by UUID, so patch can find an entity's diff and its source counterpart together and pass
 * both to the entity's own patch method.
 */
package com.zendenia.core.transfer;

import com.zendenia.core.runtime.AgileEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Workflow importu ile veritabanýndaki kaydýn farký
 */
public class WorkflowDiff {

	private Set<AgileEntity> newEntities;
	/**
	 * Keyed by UUID, with one map of differences per matched entity; adding the same UUID again
	 * replaces the earlier map.
	 */
	private Map<String, Map<String, Diff>> diffs;
	private Map<String, AgileEntity> sourceEntities;
	

	public void addNewEntity(AgileEntity entity) {
		newEntities.add(entity);
	}
	
	public void addDiff(AgileEntity entity, Map<String, Diff> ldiffs) {
		diffs.put(entity.getUuid(), ldiffs);
	}
	
	public WorkflowDiff() {
		this.newEntities = new HashSet<>();
		this.diffs = new HashMap<>();
		this.sourceEntities = new HashMap<>();
	}

	public Set<AgileEntity> getNewEntities() {
		return newEntities;
	}
	
	public boolean hasDiff(String uuid) {
		return diffs.containsKey(uuid);
	}
	
	public Map<String,Diff> getDiff(String uuid) {
		return diffs.get(uuid);
	}
	
	public AgileEntity getSourceEntity(String uuid) {
		return sourceEntities.get(uuid);
	}
	
	public Collection<Map<String, Diff>> getAllDiffs() {
		return diffs.values();
	}
	
	public Collection<String> getUpdates() {
		return diffs.keySet();
	}

	public void addSourceEntities(List<AgileEntity> entities) {
		for(AgileEntity entity : entities) {
			sourceEntities.put(entity.getUuid(), entity);
		}		
	}
	
	/**
	 * Entities with no recorded diff are left untouched; if addSourceEntities never saw this UUID,
	 * a null source is passed on.
	 */
	public void patch(AgileEntity entity) {
		if (!hasDiff(entity.getUuid()))
			return;
		Map<String, Diff> diffMap = getDiff(entity.getUuid());
		AgileEntity sourceEntity = getSourceEntity(entity.getUuid());
		entity.patch(sourceEntity, diffMap);
	}
}
