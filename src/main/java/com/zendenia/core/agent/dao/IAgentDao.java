package com.zendenia.core.agent.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.exceptions.AgileDaoException;

import java.util.List;

public interface IAgentDao extends IBaseDao {

	/**
	 * Takes a {@link ObjAgent} as a parameter and updates the lastAliveDate in
	 * the database for the matching agent
	 * 
	 * @param agent
	 * @return
	 * @throws AgileDaoException
	 */
	public int updateTimestamp(ObjAgent agent) throws AgileDaoException;

	/**
	 * Takes a {@link ObjAgent} as a parameter and updates the AgentStatus in
	 * the database for the matching agent
	 * 
	 * @param agent
	 * @return
	 * @throws AgileDaoException
	 */
	public int updateStatus(ObjAgent agent) throws AgileDaoException;

	/**
	 * Takes a {@link ObjAgent} as a parameter and updates the ActionRequest in
	 * the database for the matching agent
	 * 
	 * @param agent
	 * @return
	 * @throws AgileDaoException
	 */
	public int updateActionRequest(ObjAgent agent) throws AgileDaoException;
	
	/**
	 * Update the Start Date field, and the host name the agent started on
	 * @param agent
	 * @return
	 * @throws AgileDaoException
	 */
	public int updateStartDate(ObjAgent agent) throws AgileDaoException;

	/**
	 * Calculates counts of agents by clusters (e.g. gives the number of agents
	 * that are part of the cluster)
	 * 
	 * @param cluster
	 * @return
	 * @throws AgileDaoException
	 */
	public int countAgents(ObjAgentCluster cluster) throws AgileDaoException;

	/**
	 * Returns the agents that have no parent
	 * 
	 * @return
	 * @throws AgileDaoException
	 */
	public List<ObjAgent> getAgentsWithNoParent() throws AgileDaoException;

	/**
	 * Return the number of reserved threads
	 * 
	 * @return
	 * @throws AgileDaoException
	 */
	public int countAgentsReservedThreads() throws AgileDaoException;

	/**
	 * Return the list of dispatchers agents
	 * 
	 * @return
	 * @throws AgileDaoException
	 */
	public List<ObjAgent> getDispatcherAgents() throws AgileDaoException;

}
