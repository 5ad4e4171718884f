package com.zendenia.core.base.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjDE;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.runtime.AgileEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Data access contract for loading users, diagram roots, status, agent usage, and instance
 * histories and their trigger chains.
 */
public interface ICoreDAO {
  
  /**
   * Sentinel count meaning no limit on the number of entries returned.
   */
  public static final int ALL_ENTRIES = -1;

  public abstract User getUser(String userName) throws AgileException;

  public abstract Set<ObjDE> loadTaskDiagramRoots(List<ObjGroup> userGroups) throws AgileDaoException;

  public abstract Set<ObjDE> loadAgentDiagramRoots() throws AgileDaoException;

  public abstract Map<String, StatusDTO> loadStatus() throws AgileDaoException;

  public abstract Map<String, Integer> loadAgentThreadUsage() throws AgileDaoException;

  /**
   * Returns the newest instances of one execution unit: lastNumEntries caps the result
   * (ALL_ENTRIES for no limit) and a positive retryCount keeps only instances with at least that
   * many retries.
   */
  public abstract List<ExecutionUnitInstance> loadExecutionUnitInstances(ObjExecutionUnit executionUnit, int lastNumEntries,
      int retryCount) throws AgileDaoException;

  public abstract List<EventInstance> loadEventInstances(ObjEvent event, int maxResult) throws AgileDaoException;
  
  public abstract List<ObjEvent> getEventsWithParent(ObjGroup group, Class<? extends ObjEvent> objClass) throws AgileDaoException; 
  
  public abstract List<ObjEvent> getGroupEventsToBypass() throws AgileDaoException;

  /**
   * Returns one page of entityClass objects, starting at the offset firstResult.
   */
  public abstract <T extends AgileEntity> List<T> loadObjects(int firstResult, Class<T> entityClass) throws AgileDaoException;

  /**
   * Returns a String rather than throwing, so callers must inspect the result to detect problems.
   */
  public abstract <T extends AgileEntity> String replicateEntities(Collection<T> objects, String previousErrorMessage);

  /**
   * Takes a progress monitor so a long linking run can report progress.
   */
  public abstract String linkEHistory(String previousErrorMessage, IProgressMonitor progressMonitor);

  public abstract List<Permission> getPermissions(Obj obj, Role role) throws AgileException;

  /**
   * Filters execution unit instances by date range, status and agent; showLastInstance matches
   * only the unit's last instance instead of the date range, and a positive retryCount keeps only
   * instances with at least that many retries.
   */
  public abstract List<ExecutionUnitInstance> loadExecutionUnitInstances(ObjExecutionUnit executionUnit, Date fromDate, 
	      Date toDate, int retryCount, List<EnmInstanceStatus> statuses, List<ObjAgent> agents, boolean showLastInstance) throws AgileDaoException;

  /**
   * Same filtering as the execution unit variant, but this one has no retry filter.
   */
  public abstract List<EventInstance> loadEventInstances(ObjEvent event, Date fromDate, 
	      Date toDate, List<EnmInstanceStatus> statuses, List<ObjAgent> agents, boolean showLastInstance) throws AgileDaoException;

  public abstract List<EventInstance> loadLastEventInstanceForStatus(ObjEvent event, EnmInstanceStatus status) throws AgileDaoException;

  /**
   * The ThatTriggers methods go backwards from an instance to its causes; the TriggeredBy methods
   * go forwards to what it caused.
   */
  public abstract List<Instance> loadEventInstancesThatTriggers(EventInstance eventInstance) throws AgileDaoException;

  public abstract List<Instance> loadExecutionUnitInstancesThatTriggers(EventInstance eventInstance) throws AgileDaoException;

  public abstract List<Instance> loadEventInstancesThatTriggers(ExecutionUnitInstance ExecutionUnitInstance) throws AgileDaoException;

  public abstract List<Instance> loadExecutionUnitInstancesThatTriggers(ExecutionUnitInstance ExecutionUnitInstance) throws AgileDaoException;

  public abstract List<Instance> loadEventInstancesTriggeredBy(ExecutionUnitInstance executionUnitInstance) throws AgileDaoException;

  public abstract List<Instance> loadExecutionUnitInstancesTriggeredBy(ExecutionUnitInstance executionUnitInstance) throws AgileDaoException;

  public abstract Collection<? extends Instance> loadEventInstancesTriggeredBy(EventInstance instance) throws AgileDaoException;

  public abstract Collection<? extends Instance> loadExecutionUnitInstancesTriggeredBy(EventInstance instance) throws AgileDaoException;
}
