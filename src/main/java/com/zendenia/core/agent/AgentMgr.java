/*
 * Manages agents and agent clusters in a repository. It attaches events and task definitions to
 * them, finds and deletes them, and drives an agent's start, stop and reset lifecycle. Each state
 * change is applied to the in-memory agent first, then written through an IAgentDao that
 * DAOFactory returns for the agent's connection; broader reads, merges and deletes go through the
 * base manager. Lifecycle actions are paired with check methods, and several of these re-read the
 * agent by UUID so they decide on the stored status rather than a stale copy. Starting an agent
 * also starts its enabled dispatcher, event, execution and report services, while resetting marks
 * it STOPPED and stops each of those services not already stopped.
 */
package com.zendenia.core.agent;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.agent.dao.IAgentDao;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.exceptions.AgileActionException;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileResetAgentException;
import com.zendenia.core.exceptions.AgileStartAgentException;
import com.zendenia.core.exceptions.AgileStopAgentException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.IServiceMgr;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.validation.IValidationMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.TimeUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgentMgr implements IAgentMgr {

	/**
	 * Collaborators are supplied only through the setters below and read back through the getters,
	 * and each method that uses one assumes it has been set.
	 */
	private IConnectionMgr connectionMgr;
	private IBaseMgr baseMgr;
	private IValidationMgr validationMgr;
	private IServiceMgr serviceMgr;
	private IInstanceMgr instanceMgr;
	
	/**
	 * Attaches a task definition to either an agent or a cluster, since both share the
	 * AbstractAgent type.
	 */
	public void addControlOn(AbstractAgent agentOrCluster, ObjTaskDefinition<?> taskDefinition){
		Assert.isNotNull(agentOrCluster);
		Assert.isNotNull(taskDefinition);
		agentOrCluster.addManagedTask(taskDefinition);
	}	
	
	public void removeControlOn(AbstractAgent agent, ObjTaskDefinition<?> taskDefinition){
		Assert.isNotNull(agent);
		Assert.isNotNull(taskDefinition);
		agent.removeManagedTask(taskDefinition);
	}
	
	public void addControlOn(AbstractAgent agent, ObjEvent event){
		Assert.isNotNull(agent, "Agent is required for this operation");
		Assert.isNotNull(event, "Event is required for this operations");
		Assert.isTrue(!(event instanceof ObjEventExecutionUnit), 
				"Do not control an Event Execution Unit with an Agent because is not executed by Event Service");
		agent.addManagedEvent(event);
	}
		
	
	public void removeControlOn(ObjAgent agent, ObjEvent event){
		Assert.isNotNull(agent);
		Assert.isNotNull(event);
		agent.removeManagedEvent(event);
	}

	public java.util.Set<ObjEvent> getManagedEvents(AbstractAgent agent){
		Assert.isNotNull(agent);
		return agent.getManagedEvents();
	}
	
	public Set<ObjTaskDefinition<?>> getManagedExecutionUnits(AbstractAgent agent){
		Assert.isNotNull(agent);
		return agent.getManagedTasks();
	}
	
	/**
	 * Collects the agent's four service slots into a set, so two getters returning the same
	 * service give one entry. The same set drives the start, stop and wait loops below.
	 */
	public Set<ObjService> getManagedServices(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent);
		Set<ObjService> allManagedServices = new HashSet<ObjService>();

		allManagedServices.add(agent.getServiceEvent());
		allManagedServices.add(agent.getServiceExecution());
		allManagedServices.add(agent.getServiceDispatcher());
		allManagedServices.add(agent.getServiceReport());
		
		return allManagedServices;
	}
	
	/**
	 * Roots are the agents without a parent followed by every cluster, in that order, and agents
	 * that have a parent are left out of the list.
	 */
	public List<AbstractAgent> getAgentRoots(IConnection connection) throws AgileException{
		Assert.isNotNull(connection);
		
		List<AbstractAgent> agents = new ArrayList<AbstractAgent>();

		IAgentDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class);
		agents.addAll(dao.getAgentsWithNoParent());
		agents.addAll(getAllClusters(connection));
		
		return agents;
	}
	
	/**
	 * Clears the cluster's managed events and tasks first. It then either deletes each child agent
	 * (cascade) or detaches it by nulling its parent and merging. The cluster itself is deleted
	 * only after every child has been handled.
	 */
	public void deleteCluster(ObjAgentCluster cluster, boolean isCascade) throws AgileException{
		Assert.isNotNull(cluster);
		
		removeManagedInstantiables(cluster);
		for(ObjAgent agent: cluster.getChildren()){
			if(isCascade){
				deleteAgent(agent);
			}
			else{
				agent.setParent(null);
				getBaseMgr().merge(agent);
			}
		}
		
		getBaseMgr().delete(cluster);
	}

	/**
	 * Detaches managed events and tasks and unlinks the agent from its instances before the agent
	 * itself is deleted.
	 */
	public void deleteAgent(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");

		removeManagedInstantiables(agent);

		getInstanceMgr().unlinkAgentFromInstances( agent);

		getBaseMgr().delete(agent);
		
	}
	
	/**
	 * Iterates over copies of the managed event and task sets, because each remove call may change
	 * the collection the getter returned.
	 */
	private void removeManagedInstantiables(AbstractAgent agent) {
		List<ObjEvent> managedEvents = new ArrayList<ObjEvent>(agent.getManagedEvents());
		for(ObjEvent event: managedEvents){
			agent.removeManagedEvent(event);
		}
		List<ObjTaskDefinition> managedTasks = new ArrayList<ObjTaskDefinition>(agent.getManagedTasks());
		for(ObjTaskDefinition task: managedTasks){
			agent.removeManagedTask(task);
		}
	}	
	
	
	/**
	 * Sets the status in memory, then writes only the status through the DAO on the agent's own
	 * connection. It returns the same instance.
	 */
	public ObjAgent setStatus(final ObjAgent agent, final EnmAgentStatus status) throws AgileException{
		Assert.isNotNull(agent);
		Assert.isNotNull(status);
		
		agent.setStatus(status);

		IConnection connection = getConnectionMgr().getConnection(agent);
		DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).updateStatus(agent);
		
		return agent;
	}
	
	/**
	 * Looks the name up across both agents and clusters, and the assertion turns a second match
	 * into an error before the single entry is returned.
	 */
	public AbstractAgent findByName(String name, IConnection connection) throws AgileException{
		Assert.isNotNull(name);
		IAgentDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class);

		List<AbstractAgent> agents = dao.find(name, AbstractAgent.class);
		Assert.isTrue(agents.size() <= 1, "An Agent or Cluster name is unique in a repository");
		return agents.get(0);
	}

	public Collection<ObjAgentCluster> getAllClusters(final IConnection connection) throws AgileException{
		return getBaseMgr().findByClass(connection, ObjAgentCluster.class);
	}
		
	public Collection<ObjAgent> getAllAgents(final IConnection connection) throws AgileException{
		return getBaseMgr().findByClass(connection, ObjAgent.class);
	}

	/**
	 * Stamps the current time as the last-alive date and persists just that field through the DAO.
	 */
	public ObjAgent updateTimestamp(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent);
		agent.setLastAliveDate(new Date());
		IConnection connection = getConnectionMgr().getConnection(agent);
		DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).updateTimestamp(agent);
		
		return agent;
	}
	
	public ObjAgent updateStartDate(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent);
		agent.setStartDate(new Date());

		IConnection connection = getConnectionMgr().getConnection(agent);
		DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).updateStartDate(agent);
			
		return agent;
	} 
	
	/**
	 * Validates the action against the current status before storing it. START needs STOPPED, and
	 * STOP or RESTART need STARTED with no pending request. Any other value, including null, is
	 * stored without checks. For example, STOP on an agent that is STARTED with a pending RESTART
	 * throws.
	 */
	public ObjAgent createAgentRequest(ObjAgent agent, EnmAgentAction action) throws AgileException{
		Assert.isNotNull(agent);
		
		if(EnmAgentAction.START.equals(action)){
			if (!EnmAgentStatus.STOPPED.equals(agent.getStatus())){
				throw new AgileActionException("Agent status is not Stopped");
			}
		}
		else if(EnmAgentAction.STOP.equals(action) || EnmAgentAction.RESTART.equals(action)){
			if (!EnmAgentStatus.STARTED.equals(agent.getStatus())){
				throw new AgileActionException("Agent status is not Started");
			}
			if(agent.getActionRequest() != null){
				throw new AgileActionException("Agent Action Request is not null");
			}
		}
		
		agent.setActionRequest(action);
		IConnection connection = getConnectionMgr().getConnection(agent);
		DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).updateActionRequest(agent);
		
		return agent;
	} 
	
	public <T extends AbstractAgent> T findByUuid(T agent) throws AgileNoResultException, AgileDaoException {
		return getBaseMgr().findByUuid(agent);
	}

	public <T extends AbstractAgent> T initialize(T agent) throws AgileNoResultException, AgileDaoException {
		return getBaseMgr().initialize(agent);
	}

	
	
	
	/**
	 * Checks the status held in memory only, with no database read, unlike the stop and reset
	 * checks.
	 */
	public void checkCanStartAgent(ObjAgent agent) throws AgileStartAgentException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		if (! EnmAgentStatus.STOPPED.equals(agent.getStatus())){
			throw new AgileStartAgentException("Agent status is not Stopped");
		}
	}

	/**
	 * When refreshAgent is true and the agent is persisted, checks the stored copy instead of the
	 * given one; a transient agent is checked as given.
	 */
	public void checkCanStopAgent(ObjAgent agent, boolean refreshAgent) throws AgileNoResultException, AgileStopAgentException, AgileDaoException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		ObjAgent refreshedAgent = agent;
		if(refreshAgent && agent.checkPersisted()){
			// Refresh from the database so that the status is up-to-date.
			refreshedAgent = getBaseMgr().findByUuid(agent);
		}					
		
		// Checked separately so that a missing status reports its own message instead of falling
		// into the already-stopped case below.
		if(refreshedAgent.getStatus() == null){
			throw new AgileStopAgentException("Agent Status is null");
		}
		
		if (! EnmAgentStatus.STARTED.equals(refreshedAgent.getStatus())){
			throw new AgileStopAgentException("Agent is already stopped");
		}
		
		if(refreshedAgent.getActionRequest() != null){
			throw new AgileStopAgentException("Agent Action Request is not null");
		}
	}

	/**
	 * Either returns true or throws. A reset is allowed only for an agent recorded as STARTED that
	 * is no longer alive.
	 */
	public boolean checkCanResetAgent(ObjAgent agent) throws AgileNoResultException, AgileResetAgentException, AgileDaoException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		ObjAgent refreshedAgent = agent;
		if(agent.checkPersisted()){
			// Refresh from the database so that the status is up-to-date.
			refreshedAgent = getBaseMgr().findByUuid(agent);
		}
		
		if(refreshedAgent.getStatus() == null){
			throw new AgileResetAgentException("Agent Status is null");
		}

		if (! EnmAgentStatus.STARTED.equals(refreshedAgent.getStatus())){
			throw new AgileResetAgentException("Agent status is not Started");
		}
		
		if(refreshedAgent.isAlive()){
			throw new AgileResetAgentException("Agent is still alive");
		}
		
		return true;
	}
	
	/**
	 * Polls the stored agent and its services until the agent is STOPPED and none of its services
	 * is STARTED, or until the timeout passes.
	 */
	public void waitAgentAndServicesStop(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		// The timeout is twenty sleep intervals and each poll waits a tenth of it, so roughly ten
		// polls happen. A sleep time of 1000 gives a timeout of 20000, compared against elapsed
		// milliseconds, with pauses of 2000 between polls.
		long timeout = 20 * agent.getSleepTime();
		long startTime = System.currentTimeMillis();
		
		EnmAgentStatus statusAgent = EnmAgentStatus.STOPPED;
		EnmServiceStatus statusServices;
		long elapsed = 0;
		do{
			TimeUtil.sleep(timeout/10);
				
			// Reset on every pass, so only a service that is STARTED in this poll keeps the loop
			// going.
			statusServices = EnmServiceStatus.STOPPED;
			ObjAgent refreshedAgent = getBaseMgr().initialize(agent);
			statusAgent = refreshedAgent.getStatus();
			
			Set<ObjService> services = getManagedServices(refreshedAgent);
			for(ObjService service : services){
				// Each service is re-read by UUID because the copy held by the refreshed agent may
				// carry an older status.
				service = getBaseMgr().findByUuid(service);
				if(EnmServiceStatus.STARTED.equals(service.getStatus())){
					statusServices = EnmServiceStatus.STARTED;
				}
			}
			
			if(
					EnmAgentStatus.STOPPED.equals(statusAgent)
					&&
					EnmServiceStatus.STOPPED.equals(statusServices)
			){
				return;
			}
				
			elapsed = System.currentTimeMillis() - startTime;				
		}while(elapsed < timeout);
		
		// Once time runs out, the state from the last poll decides between returning and throwing.
		if(
				EnmAgentStatus.STOPPED.equals(statusAgent)
				&&
				statusServices.equals(EnmServiceStatus.STOPPED)
		){
			return;
		}
		else{
			throw new AgileException("Timeout while waiting for agent and its services to stop");
		}
	}
	
	/**
	 * Refuses unless the agent is STOPPED, then records the host, heartbeat, STARTED status and
	 * start date. Services are launched only after the agent is stored as started.
	 */
	public void startAgent(ObjAgent agent) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		checkCanStartAgent(agent);
		
		try{
			// Uses the local machine's name, which stopAgentAndServicesIfAlreadyStarted later
			// compares to decide whether this host owns the agent.
			agent.setHostname(InetAddress.getLocalHost().getHostName());
		}
		catch(UnknownHostException e){
			// Hostname is left unchanged if it cannot be resolved
		}
		
		// Clears any leftover action request in memory before the writes below.
		agent.setActionRequest(null);
		updateTimestamp(agent);
		// Status is persisted between the timestamp and start-date writes, each through its own
		// DAO update on the agent's connection; the start-date write also stores the host name.
		setStatus(agent, EnmAgentStatus.STARTED);
		updateStartDate(agent);
		
		Assert.isEquals(EnmAgentStatus.STARTED, agent.getStatus(), "Agent initial statte should be STARTED");
		Assert.isEquals(null, agent.getActionRequest(), "Agent Action Request should not be present");
		
		// Only enabled services are started, in the fixed order dispatcher, event, execution,
		// report.
		if(agent.getServiceDispatcher().isEnabled()){
			getServiceMgr().startService(agent.getServiceDispatcher(), agent);
		}
		
		if(agent.getServiceEvent().isEnabled()){
			getServiceMgr().startService(agent.getServiceEvent(), agent);
		}
		
		if(agent.getServiceExecution().isEnabled()){
			getServiceMgr().startService(agent.getServiceExecution(), agent);
		}
		
		if(agent.getServiceReport().isEnabled()){
			getServiceMgr().startService(agent.getServiceReport(), agent);
		}
	}
	
	/**
	 * Relies on the status already held by each service object, not a fresh read, to skip those
	 * already STOPPED.
	 */
	public void stopAgentServices(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		Set<ObjService> services = getManagedServices(agent);
		for(ObjService service : services){
			if (EnmServiceStatus.STOPPED.equals(service.getStatus())) {
				//OK, already stopped
			} 
			else {					
				getServiceMgr().stopService(service);
			}
		}
	}
	 
	
	/**
	 * Starts every service not already STARTED, and unlike startAgent it does not consult
	 * isEnabled.
	 */
	public void startAgentServices(ObjAgent agent) throws AgileException{
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		Set<ObjService> services = getManagedServices(agent);
		for(ObjService service : services){
			if (EnmServiceStatus.STARTED.equals(service.getStatus())) {
				//OK, already started
			} 
			else {					
				getServiceMgr().startService(service, agent);
			}
		}
	}
	
	/**
	 * With isCheckCanReset false, stored status and liveness are not checked, so the caller must
	 * already know the agent is dead. Passing a null action to createAgentRequest then skips every
	 * status check, so the pending request is cleared whatever the status is.
	 */
	public ObjAgent resetAgent(ObjAgent agent, boolean isCheckCanReset) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		
		if(isCheckCanReset){
			checkCanResetAgent(agent);
		}
		
		// Clear any pending action request, then mark the agent and its services as stopped
		ObjAgent returnValue = createAgentRequest(agent, null);
		returnValue = setStatus(returnValue, EnmAgentStatus.STOPPED);		

		stopAgentServices(returnValue);
		
		return returnValue;
	}
	
	/**
	 * Resets a stale record only when the stored agent is STARTED, not alive and registered to
	 * this host; it is then marked STOPPED and its services are stopped. Otherwise the refreshed
	 * agent is returned unchanged, so agents recorded on another host are left alone.
	 */
	public ObjAgent stopAgentAndServicesIfAlreadyStarted(ObjAgent agent) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		ObjAgent refreshedAgent = agent;
		if(agent.checkPersisted()){
			// Refresh from the database so that the status is up-to-date.
			refreshedAgent = getBaseMgr().findByUuid(agent);
		}

		ObjAgent returnValue = refreshedAgent;
		try {
			if (
					EnmAgentStatus.STARTED.equals(refreshedAgent.getStatus())
					&&
					refreshedAgent.isAlive() == false
					&&
					InetAddress.getLocalHost().getHostName().equals(refreshedAgent.getHostname())
			) {
				// Agent on this host is not alive but its Status is still STARTED:
				// reset it by setting the Status to STOPPED
				returnValue = setStatus(refreshedAgent, EnmAgentStatus.STOPPED);
				stopAgentServices(returnValue);
			}
		}
		catch(UnknownHostException e){
			// Failing to resolve the local host name aborts the call rather than skipping the host
			// comparison.
			throw new AgileException("Error retrieving hostname for Agent",e);
		}
		
		return returnValue;
	}

	/**
	 * Counting is delegated wholly to the DAO on the given connection.
	 */
	public int countAgentsReservedThreads(IConnection connection) throws AgileException{
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		return DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).countAgentsReservedThreads();
	}
	
	/**
	 * Uses the cluster's own connection rather than one supplied by the caller.
	 */
	public int countAgents(ObjAgentCluster cluster) throws AgileDaoException{
		IConnection connection = getConnectionMgr().getConnection(cluster);
		
		return DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).countAgents(cluster);
	}

	public List<ObjAgent> getDispatcherAgents(IConnection connection) throws AgileDaoException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		return DAOFactory.getDAOFactory(connection).getDAOService(IAgentDao.class).getDispatcherAgents();
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}
	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}
	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}
	public IValidationMgr getValidationMgr() {
		return validationMgr;
	}
	public void setValidationMgr(IValidationMgr validationMgr) {
		this.validationMgr = validationMgr;
	}
	public IServiceMgr getServiceMgr() {
		return serviceMgr;
	}
	public void setServiceMgr(IServiceMgr serviceMgr) {
		this.serviceMgr = serviceMgr;
	}
	public IInstanceMgr getInstanceMgr() {
		return instanceMgr;
	}
	public void setInstanceMgr(IInstanceMgr instanceMgr) {
		this.instanceMgr = instanceMgr;
	}
	
}
