/*
 * Contract for looking up execution units, groups, task definitions and forced executions in
 * storage, on top of the base DAO. Forced executions are found by execution unit uuid, optionally
 * narrowed by force codes, or by top group uuid. The other methods list or count dispatchable
 * sub-groups and tasks, or filter children and tasks by group, agent and instance status. All of
 * them report failures as AgileException.
 */
package com.zendenia.core.executionUnit.dao;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.runtime.ForcedExecution;

import java.util.Collection;
import java.util.List;

public interface IExecutionUnitDao extends IBaseDao {

    /**
     * In the Hibernate implementation, both single lookups throw AgileNoResultException when
     * nothing matches instead of returning null.
     */
    ForcedExecution findForcedExecution(String uuid) throws AgileException;

    ForcedExecution findForcedExecution(String uuid, EnmForceCode... forceCode) throws AgileException;

    List<ForcedExecution> findForcedExecutionWithTopGroup(String uuid) throws AgileException;

	List<ObjGroup> getAllTopGroups() throws AgileException;

	List<ObjGroup> getSubGroupsToDispatch() throws AgileException;

    List<ObjTaskDefinition> getTasksToDispatch() throws AgileException;

    int countTasksWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... status) throws AgileException;

    List<ObjTaskDefinition<? extends TaskImplementation>> getTasksWithStatus(Collection<ObjGroup> originGroups, EnmInstanceStatus... status) throws AgileException;

    int countChildren(ObjGroup self) throws AgileException;

    /**
     * The Hibernate implementation treats a null group as a request for the units that have no
     * group.
     */
    List<ObjEvent> getExecutionUnitsWithParent(ObjGroup self) throws AgileException;

    List<ObjExecutionUnit> getChildrenWithStatus(ObjGroup group, EnmInstanceStatus ... status) throws AgileException;

    int countForcedTasks(AbstractAgent agent) throws AgileException;
    
    Collection<Object[]> getExecutionUnitsWithGroup() throws AgileException;

}
