package com.zendenia.core.dispatcher;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * State of one dispatch cycle: the dispatcher, the evaluation date, the forced executions and the
 * resource and thread usage, which grows as tasks are dispatched during the cycle.
 */
public class ExecutionContext {

	private final ObjAgent dispatcher;
	private final Date evaluationDate;

	/**
	 * Force code of each forced execution unit, keyed by the unit's uuid.
	 */
	private final Map<String, EnmForceCode> forced = new HashMap<String, EnmForceCode>();

	/**
	 * Percentage of each resource in use.
	 */
	private final Map<ObjResource, Integer> resourceUsage;

	private final Collection<ObjAgent> agents;

	/**
	 * Threads in use per agent uuid: the DISPATCHED and RUNNING instances it was given, plus the
	 * tasks dispatched during this cycle.
	 */
	private final Map<String, Integer> agentThreadUsage;

	/**
	 * Sum of the thread usage of all agents; nothing is granted beyond it.
	 */
	private int totalThreadUsage = 0;

	/**
	 * Context for dispatching groups: no resource and no thread is in use.
	 */
	public ExecutionContext(ObjAgent dispatcher, Date now, Collection<ForcedExecution> forced) {
		this(dispatcher, new HashMap<ObjResource, Integer>(), now, forced, new ArrayList<ObjAgent>(), new HashMap<String, Integer>());
	}

	/**
	 * The usage maps are copied, so the ones passed in are not changed by the cycle.
	 * @param agentThreadUsage
	 *          count of DISPATCHED and RUNNING instances per agent uuid
	 */
	public ExecutionContext(ObjAgent dispatcher, Map<ObjResource, Integer> resourceUsage, Date now,
			Collection<ForcedExecution> forced, Collection<ObjAgent> agents, Map<String, Integer> agentThreadUsage) {
		this.dispatcher = dispatcher;
		this.evaluationDate = now;
		this.resourceUsage = new HashMap<ObjResource, Integer>(resourceUsage);
		this.agents = agents;
		this.agentThreadUsage = new HashMap<String, Integer>(agentThreadUsage);
		for (ForcedExecution forcedExecution : forced) {
			this.forced.put(forcedExecution.getExecutionUnitUuid(), forcedExecution.getForceCode());
		}
		for (Integer count : this.agentThreadUsage.values()) {
			totalThreadUsage += count;
		}
	}

	public ObjAgent getDispatcher() {
		return dispatcher;
	}

	public Date getEvaluationDate() {
		return evaluationDate;
	}

	public Map<String, EnmForceCode> getForced() {
		return forced;
	}

	/**
	 * @return true if the unit is forced with one of the given codes
	 */
	public boolean hasForceCode(ObjExecutionUnit unit, EnmForceCode... codes) {
		EnmForceCode code = forced.get(unit.getUuid());
		if (code == null) {
			return false;
		}
		for (EnmForceCode c : codes) {
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the percentage of the resource in use, 0 for a resource with no recorded usage
	 */
	public int getPercentageUsedByResource(ObjResource resource) {
		Integer percentage = resourceUsage.get(resource);
		return (percentage == null) ? 0 : percentage;
	}

	public int getTotalThreadUsage() {
		return totalThreadUsage;
	}

	/**
	 * @return the threads in use on the agent, 0 for an agent with no recorded usage
	 */
	public int getAgentThreadUsage(ObjAgent agent) {
		Integer count = agentThreadUsage.get(agent.getUuid());
		return (count == null) ? 0 : count;
	}

	public void logResourceUsage() {
		for (Map.Entry<ObjResource, Integer> entry : resourceUsage.entrySet()) {
			fetchLogProvider().debug("resource usage:", entry.getKey(), entry.getValue(), "%");
		}
		for (ObjAgent agent : agents) {
			fetchLogProvider().debug("thread usage:", agent, getAgentThreadUsage(agent));
		}
		fetchLogProvider().debug("total thread usage:", totalThreadUsage);
	}

	/**
	 * Adds the percentage of each of the task's resource slots to the usage of its resource.
	 */
	public void updateResourceUsage(ObjTaskDefinition<?> task) {
		for (ResourceSlot slot : task.getSlots()) {
			ObjResource resource = slot.getResource();
			resourceUsage.put(resource, getPercentageUsedByResource(resource) + slot.getPercentage());
		}
	}

	/**
	 * Counts one more thread on the agent, and so in the total.
	 */
	public void incrementAgentUsage(ObjAgent agent) {
		agentThreadUsage.put(agent.getUuid(), getAgentThreadUsage(agent) + 1);
		totalThreadUsage++;
	}

	private ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ExecutionContext.class);
	}

}
