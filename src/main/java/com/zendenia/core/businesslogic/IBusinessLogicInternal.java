package com.zendenia.core.businesslogic;

import com.zendenia.core.IVisitor;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.repository.bo.Driver;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;
import com.zendenia.core.transfer.Workflow;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Internal counterpart of IBusinessLogic; methods named NotTransactional only change the object
 * graph in memory and leave persisting to the caller, while the AndMerge variants also write the
 * change back.
 */
public interface IBusinessLogicInternal extends IBusinessLogic {

	public Driver getDriverByName(String name) throws AgileException;


	/**
	 * adds Control on Agent with the event as controller, without persisting either of them
	 * @param agent
	 * @param controllingEvent
	 */
	public void addControlOnNotTransactional(ObjAgent agent, ObjEvent controllingEvent);
	/**
	 * Same as the event overload, but the controller is a task definition and the controlled side
	 * may be any AbstractAgent, including a cluster.
	 */
	public void addControlOnNotTransactional(AbstractAgent agent, ObjTaskDefinition controllingTask);
	
	public void addTriggerToNotTransactional(ObjEvent eventTrigger, ObjExecutionUnit triggered);
	
	/**
	 * Fails with AgileNoResultException when the event does not trigger the given unit, so callers
	 * removing a link that may be absent must catch it.
	 */
	public void removeTriggerToNotTransactional(ObjEvent eventTrigger, ObjExecutionUnit triggered) throws AgileNoResultException;
	
	public void addCalendarNotTransactional(ObjEventTime event, ObjCalendar cal);
	/**
	 * Unlike addDateCalendarNotTransactional, this variant runs in its own transaction and may
	 * fail with AgileException.
	 */
	public void addDateCalendarTransactional(ObjCalendar calendar, ObjDateCalendar dateCal) throws AgileException;

	public void persist(ObjEvent object) throws AgileException;
	public void persist(ObjExecutionUnit object) throws AgileException;
	/**
	 * Varargs overload; a call with a single ObjEvent or ObjExecutionUnit binds to the more
	 * specific overloads instead.
	 */
	public void persist(AgileEntity... object) throws AgileException;
	public void persist(Obj obj) throws AgileException, AgileDaoException;
	
	/**
	 * Marks every service of the agent as changed so that the agent picks up the new state on its
	 * next check.
	 */
	public void updateTimestampAllServices(ObjAgent agent) throws AgileException;
	/**
	 * Updates timestamp indicating last update to 'System.currentTimeMillis()'
	 * if the repository was changed from the time this method was called
	 * @param repository
	 * @throws AgileException
	 */
	public void updateTimestampAllAgent(IConnection repository) throws AgileException;

	/**
	 * Creates the event that fires when the trigger unit reaches the given instance status.
	 */
	public ObjEventExecutionUnit addGeneratedEvent(ObjExecutionUnit triggerEU, EnmInstanceStatus status) throws AgileException;
	
	public boolean hasParent(ObjExecutionUnit eu) throws AgileException;

	public ObjGroup getParent(ObjExecutionUnit eu) throws AgileException;
	
	/**
	 * Lets callers choose between persist and merge without relying on the entity's own flags.
	 */
	public boolean isObjectInRepository(AgileEntity object) throws AgileException;

	public void persist(EventInstance instanceEvent) throws AgileException, AgileDaoException;
	public void persist(ExecutionUnitInstance instanceEU) throws AgileException, AgileDaoException;
	
	/**
	 * Persists the passed entities; if the entity is already persisted they will not be saved
	 * @param obj
	 * @throws AgileException
	 */
	public void persist(IConnection repository, AgileEntity[] obj) throws AgileException;
	
	/**
	 * Persists the log entry.
	 * 
	 * @param entry - The log entry that shall be persisted.
	 * @throws AgileException - If persisting the log entry fails.
	 */
	public void persist(ObjLogEntry entry) throws AgileException;
	
	/**
	 * Returns the list of dates associated to the calendar
	 * @param cal
	 * @return
	 * @throws AgileException
	 */
	public Set<ObjDateCalendar> getDatesCalendar(ObjCalendar cal) throws AgileException;
	
	/**
	 * Deletes the specified event. This is done with all associated
	 * {@link EventInstance}s and {@link ObjEventExecutionUnit}.
	 * @param event
	 * @throws AgileException
	 */
	public void deleteEvent(ObjEvent event) throws AgileException;

	public void deleteObj(Obj object) throws AgileException;

	public void deleteExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException;
	
	/**
	 * With deleteEverything false only the group itself is removed; with true its contents go too.
	 */
	public void deleteGroup(ObjGroup group, boolean deleteEverything) throws AgileException;
	
	/**
	 * With deleteEverything false only the cluster is removed; with true its agents are removed as
	 * well.
	 */
	public void deleteCluster(ObjAgentCluster cluster, boolean deleteEverything) throws AgileException;
	
	public void deleteAgent(ObjAgent agent) throws AgileException;

	/**
	 * Returns the attached copies in argument order; keep using the returned objects, not the
	 * arguments.
	 */
	public <T extends AgileEntity> List<T> merge(T... entities) throws AgileException;
	
	public void removeControlOnNotTransactional(ObjAgent controlledAgent, ObjTaskDefinition controllingTask) throws AgileException;
	
	public void removeControlOnNotTransactional(ObjAgent controlledAgent, ObjEvent controllingEvent) throws AgileException;
	
	/**
	 * numberOfResults caps the number of history entries returned.
	 */
	public List<History> getHistory(ObjInstantiable logicObj, int numberOfResults) throws AgileException;
	
	public Collection<ObjGroup> getAllObjectsObjGroup(IConnection repository) throws AgileException;
	
	public boolean isRunning(ObjExecutionUnit obj) throws AgileException;

	public boolean isDispatched(ObjExecutionUnit obj) throws AgileException;

	public void removeControlOnAllObjectsWithAgents(IConnection repository) throws AgileException;
	
	public void addControlOnAndMerge(AbstractAgent controlledAgent, ObjEvent controllingEvent) throws AgileException;

	public void addControlOnAndMerge(AbstractAgent controlledAgent, ObjTaskDefinition controllingTask) throws AgileException;
	
	public Set<Obj> findAllWorkflowObjects(IConnection repository) throws AgileException;
	
	public ExecutionUnitInstance getLastInstance(ObjExecutionUnit triggered) throws AgileException;
	
	/**
	 * The single-argument form infers the type from the call site, so a wrong target type fails
	 * only when the result is cast.
	 */
	public <T extends Obj> T findUniqueByName(String name, IConnection repository) throws AgileException;
	
	public <T extends Obj> T findUniqueByName(String name, Class<T> clazz, IConnection repository) throws AgileException;

	public <T extends AgileEntity> T load(String uuid, Class<T> clazz, IConnection repository) throws AgileException;
	
	public void addTriggerTo(ObjEvent eventTrigger, ObjExecutionUnit triggered) throws AgileException;

	public List<History> getHistoryEntries(Instance instance, int numberOfResults) throws AgileException;
	
	public void addParticipantNotTransactional(ObjEventLogic eventLogic, ObjEvent... participants) throws AgileException;

	public ObjEvent getTrigger(ObjExecutionUnit triggered) throws AgileException;
	
	public void removeParticipant(ObjEvent participant, ObjEventLogic eventLogic) throws AgileException;

	public void addParticipant(ObjEvent participant, ObjEventLogic eventLogic) throws AgileException;
	
	/**
	 * initialize loads the instance's direct associations; initializeAll also loads nested ones
	 * for use after the session ends.
	 */
	public <T extends Instance> T initialize(T obj) throws AgileException;
	
	public <T extends Instance> T initializeAll(T obj) throws AgileException;
	
	public <T extends Obj> T initializeAll(T obj) throws AgileException;
	
	/**
	 * For tests only; runtime code should call initialize or initializeAll.
	 */
	public <T extends AgileEntity> T initializeForTest(T entity) throws AgileException;

	public EventInstance getLastInstance(ObjEvent objEvent) throws AgileException;
	
	public Set<EventInstance> getParticipantsInstances(EventInstance event) throws AgileException;

	public <T extends AgileEntity> T findByUuid(T obj) throws AgileException;
	
	public Set<ObjLogEntry> findLogEntriesByObjReference(Obj obj) throws AgileException;
	
	public Set<ObjLogEntry> findLogEntriesByInstanceReference(Instance instance) throws AgileNoResultException, AgileException;

	public void removeControlOnAndMerge(AbstractAgent controlledAgent, ObjTaskDefinition controllingTask) throws AgileException;
	
	public void addAgentToCluster(ObjAgent agent, ObjAgentCluster cluster) throws AgileException;
	
	public void removeAgentFromCluster(ObjAgent agent, ObjAgentCluster cluster) throws AgileException;

	/**
	 * Changes only the in-memory relation; persist the date calendar separately.
	 */
	public void addDateCalendarNotTransactional(ObjCalendar calendar, ObjDateCalendar dateCal);
	
	/**
	 * Returns all objects of the specified class in the repository
	 * 
	 * @param repository
	 * 			- the repository in which look
	 * @param clazz
	 * 			- the class of the objects
	 * @return a non-null collection containing the objects (the collection can be empty but it is not null)
	 */
	public Collection getObjectsOfClass(IConnection repository, Class clazz) throws AgileException;
	
	/**
	 * Both look up the agent's service of one fixed type, as getService does for a type passed in.
	 */
	public ObjServiceEvent getServiceEvent(ObjAgent remoteAgent) throws AgileException;
	public ObjServiceExecution getServiceExecution(ObjAgent remoteAgent) throws AgileException;
	
	/**
	 * Returns the Service of the given type for the agent specified or null if the service is not available.
	 * On error a AgileException is thrown
	 * @param agent
	 * @param serviceType
	 * @return a service of type serviceType
	 * @throws AgileException 
	 */
	public ObjService getService(ObjAgent agent, Class<?> serviceType) throws AgileException;
	
	/**
	 * Imports the content of the archive into the repository
	 * 
	 * @param filename
	 * 			- the file to import
	 * @param baseDir
	 * 			- the directory in the archive from which the root can be taken
	 * @param connection
	 * 			- the connection to the repository
	 * @param overwrite
	 * 			- if the import should overwrite existing entries
	 * @param erroneus
	 * 			- if the import should continue when errors occur
	 * @param monitor
	 * 			- (potentially) null; a progress monitor that provides access on the current status of the import
	 */
	public void importArchive(String filename, String baseDir, IConnection connection, boolean overwrite,
			boolean erroneus, IProgressMonitor monitor) throws AgileException;
	
	/**
	 * Builds the base structure in an empty database, including the Base Calendar that
	 * checkBaseCalendarExists requires.
	 */
	public void createEmptyRepository(IConnection repository) throws AgileException;
	
	/**
	 * Resets the database. All entries will be deleted and a new repository will be created.
	 * @param connection
	 * 			- connection to the database
	 */
	public void resetDatabase(IConnection connection) throws AgileException;
	
	/**
	 * Loads what the instance needs to execute, which is less than initializeAll loads.
	 */
	public <T extends Instance> T initializeForExecution(T instance) throws AgileException;
	/**
	 * The system dispatcher is tied to the repository, so each repository has its own status.
	 */
	public void stopSystemDispatcher(IConnection repository) throws AgileException;
	
	/**
	 * Triggers a step of the dispatcher
	 * @throws AgileException
	 */
	public void stepDispatch(IConnection repository) throws AgileException;
	public EnmServiceStatus getSystemDispatcherStatus(IConnection repository) throws AgileException;
	
	public <T extends AgileEntity> T visit(T entity, IVisitor visitor) throws AgileException;
	public void dispatchTaskOnAgent(ObjTaskDefinition taskDefinition, ObjAgent agent) throws AgileException;
	/**
	 * Run after importing or changing time events so that their schedules are recomputed.
	 */
	public void resetEventTimers(IConnection repository) throws AgileException;
	/**
	 * Loads the whole workflow graph of the repository in one step, for export or transfer.
	 */
	public Workflow loadFullWorkflow(IConnection repository) throws AgileException;
	public ObjServiceReport getServiceReport(ObjAgent objAgent) throws AgileException;
}
