/*
 * Declares one contract, with no state or code of its own, for operations over IConnection handles
 * and the domain objects they reach: agents, services, events, execution units, instances,
 * calendars, keys, permissions, entries and workflows. Most methods take an IConnection or a
 * domain object and report failure through AgileException or its DAO and no-result variants, while
 * a few, such as isConnected, declare no checked exception at all. Generic methods hand back the
 * same subtype they receive, so callers keep the concrete type without a cast. Long file and
 * repository transfers take an Eclipse IProgressMonitor for progress reporting.
 */
package com.zendenia.core.businesslogic;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.AgentAndServices;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.enumeration.AgileEnumeration;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmAgentUdpPortStatus;
import com.zendenia.core.enumeration.EnmDaemonType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.Driver;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.transfer.Workflow;
import com.zendenia.core.transfer.WorkflowDiff;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IBusinessLogic {
	
	/**
	 * Reads a Workflow through a live connection; the file-based loadWorkflow overloads below
	 * return the same Workflow type, and saveWorkflow writes one to a File.
	 */
	Workflow loadBaseWorkflow(IConnection connection) throws AgileException;

	User getUser(IConnection connection, String login) throws AgileException;
	
	void updateKeys(IConnection connection, Collection<Key> added, Collection<Key> updated, Collection<Key> removed) throws AgileException;
	
	Collection<Key> getAllLicenseKeys(IConnection connection) throws AgileException;
	
	/**
	 * loadWorkflow is overloaded on its source: a path string here, a java.io.File on the next
	 * line; both return a Workflow.
	 */
	Workflow loadWorkflow(String fileName) throws AgileException;
	
	Workflow loadWorkflow(File file) throws AgileException;
	
	/**
	 * Takes an IProgressMonitor, like exportToXML, importFromXML, mergeWorkflow, the history
	 * import and export, and addAllToWorkflow, so a caller can show progress of a long write.
	 */
	void saveWorkflow(Workflow workflow, File file, IProgressMonitor monitor) throws AgileException;
	
	/**
	 * Declares no checked exception, so callers can test a connection without a try block.
	 */
	boolean isConnected(IConnection connection);
	
	List<IConnection> getConnections() throws AgileException;
	
	List<Driver> getDrivers() throws AgileException;
	
	void rerunExecutionUnit(ObjExecutionUnit entity) throws AgileException;
	
	void saveConnection(IConnection connection) throws AgileException;
	
	void connectAndCheck(IConnection connection) throws AgileException;
	
	void disconnect(IConnection connection) throws AgileException;
	
	boolean validateConnectionDiagramAndCalendar(IConnection connection) throws AgileException;
	
	/**
	 * Lists AgileNoResultException next to AgileException in its throws clause, which lets a
	 * caller tell an unknown name apart from other failures.
	 */
	IConnection getConnectionByName(String name) throws AgileNoResultException, AgileException;
	
	void delete(Obj obj) throws AgileException;
	
	/**
	 * setStatus is overloaded on the argument type: agents take EnmAgentStatus, services take
	 * EnmServiceStatus, and the generic forms that follow take EnmInstanceStatus for events and
	 * execution units. Java picks the overload at compile time from the static argument types.
	 */
	ObjAgent setStatus(ObjAgent agent, EnmAgentStatus status)
			throws AgileException;

	ObjService setStatus(ObjService service, EnmServiceStatus status)
			throws AgileException;
	
	<T extends ObjEvent> T setStatus(T event, EnmInstanceStatus status, Date date) throws AgileException;
	
	<T extends ObjEvent> T setStatus(T event, EnmInstanceStatus status) throws AgileException;
	
	<T extends ObjExecutionUnit> T setStatus(T entity,EnmInstanceStatus status) throws AgileException;
	
	<T extends ObjTaskDefinition> T updateUnitStatus(T entity, EnmInstanceStatus status, int retry) throws AgileException;
	
	/**
	 * getStatus is overloaded: this form takes an ObjInstantiable, the later one an Instance; both
	 * return an EnmInstanceStatus.
	 */
	EnmInstanceStatus getStatus(ObjInstantiable obj) throws AgileException;
	
	ObjExecutionUnit getExecutionUnitGeneratingEvent(ObjEventExecutionUnit objEvenEU) throws AgileException;
	
	AbstractAgent getAgentByName(String name, IConnection connection) throws AgileException;

	List<ObjEvent> findEventByName(String name, IConnection connection) throws AgileException;

	<T extends TaskImplementation> ObjTaskDefinition<T> prepareTaskForExecution(String name, IConnection connection) throws AgileException;

	/**
	 * Maps an entity plus an EnmTransition to the EnmInstanceStatus it leads to; getValidStatuses
	 * lower down returns a list of statuses for an entity and a status instead.
	 */
	EnmInstanceStatus getNextStatus(ObjInstantiable entity, EnmTransition transition) throws AgileException;
	
	List<Date> getFireDates(EventInstance entity) throws AgileException;

	/**
	 * The fireDates parameter has the same List<Date> type that getFireDates returns for an
	 * EventInstance.
	 */
	void fillTimeHoles(ObjEventTime eventTime, List<Date> fireDates) throws AgileException;

	AbstractAgent getExecutionAgent(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException;

	/**
	 * Returns a Set, so agents that are equal under equals appear only once in the result.
	 */
	Set<ObjAgent> dispatch(ObjAgent agent) throws AgileException;

	boolean canProcessJobs(ObjService service) throws AgileException;

	/**
	 * Takes a List<Instance> and returns a List<Instance>, as do the two cancellation queries and
	 * the two ready-to-execute queries further down.
	 */
	List<Instance> getDispatchedInstances(ObjAgent agent, List<Instance> eventInstances) throws AgileException;

	List<Instance> getExecutionUnitInstancesToCancel(List<Instance> terminationList, IConnection connection) throws AgileException;

	List<Instance> getEventInstancesToCancel(List<Instance> terminationList, IConnection connection) throws AgileException;

	void updateStatus(ObjEventLogic eventLogic) throws AgileException;

	Collection<ObjResource> getResources(IConnection connection) throws AgileException;

	Collection<ResourceSlot> getSlots(ObjResource resource) throws AgileException;
	
	void deleteConnection(IConnection connection) throws AgileException;
	
	/**
	 * The scripts varargs lets a caller pass none, one or many SQL strings, or a whole String[]
	 * such as the one getSchemaUpdateScript returns.
	 */
	void createRepository(IConnection connection, String... scripts) throws AgileException;
	
	/**
	 * connect is overloaded: this form works on a given IConnection and returns nothing, while the
	 * next one takes a name and returns an IConnection.
	 */
	void connect(IConnection connection) throws AgileException;
	
	IConnection connect(String name) throws AgileException;

	void dropRepository(IConnection connection) throws AgileException;

	/**
	 * Names AgileNoResultException in its throws clause, unlike countAgents on the same
	 * ObjAgentCluster, which declares only AgileDaoException.
	 */
	Collection<ObjAgent> getAgents(ObjAgentCluster agentCluster) throws AgileNoResultException,
	AgileException;
	
	/**
	 * getInstanceEntries has four overloads: events take a count, execution units take a count and
	 * a scroll, and the later date-range forms add status and agent filters.
	 */
	List<EventInstance> getInstanceEntries(ObjEvent event, int count) throws AgileException;
	
	List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, int count, int scroll) throws AgileException;

	/**
	 * Returns a Set of instances and also declares AgileNoResultException, as does the reverse
	 * query on the next method.
	 */
	Set<Instance> getInstanceEntriesThatTriggers(Instance instance) throws AgileNoResultException, AgileException;

	Set<Instance> getInstanceEntriesTriggeredBy(Instance instance) throws AgileNoResultException, AgileException;

	/**
	 * The four checkCan methods return void, so the only way they can refuse is by throwing; a
	 * normal return means the check passed.
	 */
	void checkCanStartService(ObjService service, ObjAgent agent, boolean onlyRunning) throws AgileException;
	
	void checkCanStopService(ObjService service, boolean onlyRunning) throws AgileException;
	
	void checkCanStartAgent(ObjAgent agent) throws AgileException;
	
	void checkCanStopAgent(ObjAgent agent, boolean onlyRunning) throws AgileException;

	void createAndFillCalendarWithDates(String filename, String newCalendarName, IConnection connection) throws AgileException;
	
	/**
	 * The calendar parameter is typed Object, so the compiler does not check what is passed; the
	 * two flags control overwriting existing dates and persisting.
	 */
	void addDatesCalendarFromFile(String fileName, Object calendar, boolean overwrite, boolean persist) throws AgileException;
	
	ObjCalendar createAndPersistBaseCalendar(IConnection connection) throws AgileException;
	
	void forceExecutionUnitExecutionSingle(ObjExecutionUnit executionUnit) throws AgileException;

	void forceExecutionUnitExecutionCascade(ObjExecutionUnit executionUnit) throws AgileException;
	
	/**
	 * Returns an int count rather than void, so a caller can report how many forced executions
	 * were cleared.
	 */
	int clearForcedExecutionsQueue(IConnection iConnection) throws AgileException;
	
	void deleteAllInstancesAndHistoryEntries(IConnection connection) throws AgileException;

	void clearAllEntityLogDetails(IConnection connection) throws AgileException;

	/**
	 * A log entry takes its parent Obj, the message text, an Instance, a timestamp and an
	 * EnmLogType.
	 */
	void addLog(Obj parent, String message, Instance instance, Date when, EnmLogType logType) throws AgileException;
	
	void waitAgentAndServicesStop(ObjAgent agent)  throws AgileException;
	
	void addChildNotTransactional(ObjGroup objGroup,ObjExecutionUnit child) throws AgileException;
	
	ObjAgent startAgent(ObjAgent agent) throws AgileException;
	
	ObjAgent stopAgentGracefully(ObjAgent agent) throws AgileException;
	
	void stopAgentServices(ObjAgent agent) throws AgileException;

	void startAgentServices(ObjAgent agent) throws AgileException;
	
	/**
	 * The boolean parameter selects whether an agent that has already started is reset as well.
	 */
	ObjAgent resetAgent(ObjAgent agent, boolean evenIfAlreadyStarted) throws AgileException;

	ObjAgent createAgentRequest(ObjAgent agent, EnmAgentAction action) throws AgileException;
	
	ObjAgent updateTimestamp(ObjAgent agent) throws AgileException;
	
	<T extends ObjService> T updateTimestamp(T service) throws AgileException;
	
	Set<ObjService> getManagedServices(ObjAgent agent) throws AgileException;

	List<Entry> loadEntries(IConnection connection) throws AgileException;

	AgentAndServices getAgentAndServicesByName(String name, IConnection connection) throws AgileException;

	/**
	 * Returns an untyped Object[], so callers must know the element order and cast each element
	 * themselves.
	 */
	Object[] connectWithAgent(String agentName, String secret) throws AgileException;
	
	/**
	 * Declares AgileDaoException next to AgileException, so DAO failures can be caught in a clause
	 * of their own.
	 */
	void disconnectIfConnected(IConnection connection) throws AgileDaoException, AgileException;
	
	ObjEventExternal toggle(ObjEventExternal event) throws AgileException;
	
	/**
	 * Overloads updateStatus from the ObjEventLogic form above; this one returns the event and
	 * takes a flag that decides whether the transition is persisted.
	 */
	ObjEventExternal updateStatus(ObjEventExternal objEventExternal, EnmInstanceStatus value, boolean persistTransition) throws AgileException;

	int countAgents(ObjAgentCluster agentCluster) throws AgileDaoException;
	
	void exportToXML(IConnection connection, String fileName, IProgressMonitor monitor) throws AgileException;
	
	void importFromXML(String fileName, String connectionFilePath, IConnection connection, IProgressMonitor monitor) throws AgileException;

	/**
	 * expand is overloaded: the string form returns the expanded text for a context entity, while
	 * the entity form returns nothing and takes an ObjExecutionUnit.
	 */
	String expand(String variableStr, AgileEntity context, boolean keepOnTrimming) throws AgileException;
	
	void expand(AgileEntity entity, ObjExecutionUnit task) throws AgileException;

	Set<ObjEvent> getManagedEvents(AbstractAgent agent) throws AgileException;

	Set<ObjTaskDefinition<?>> getManagedTasks(AbstractAgent agent) throws AgileException;
	
	Set<ObjExecutionUnit> getTriggers(ObjEvent event) throws AgileException;

	<T extends AgileEntity> T initialize(T entity) throws AgileException;

	EnmInstanceStatus getStatus(Instance instance) throws AgileException;
	
	<T extends Instance> ObjAgent getAgent(T instance) throws AgileDaoException, AgileException;

	/**
	 * Adds a force flag to the plain connect overloads; the timeout itself is not a parameter.
	 */
	void connectWithTimeout(IConnection connection, boolean force) throws AgileException;

	/**
	 * Returns a String[], which can be passed straight to the scripts varargs of createRepository.
	 */
	String[] getSchemaUpdateScript(IConnection connection) throws AgileException;

	int countLogEntriesByInstanceReference(Instance instance) throws AgileException;

	<T extends AgileEntity> Collection<T> findByClass(IConnection connection, Class<T> type) throws AgileException;

	<T extends AgileEntity> Collection<T> findByClass(IConnection connection, Class<T> type, boolean active)  throws AgileException;

	/**
	 * Builds a PropertyWrapper from any AgileEntity and can throw AgileException.
	 */
	PropertyWrapper buildPropertyWrapper(AgileEntity entity) throws AgileException;

	List<ObjTaskDefinition> getTasksAssignedForExecution(ObjAgent agent) throws AgileException;

	Info createAndPersistInfo(IConnection connection) throws AgileException;

	void createLookupIds(IConnection connection) throws AgileException;

	/**
	 * Takes the admin password and the guest password as two separate strings.
	 */
	void createDefaultUser(IConnection connection, String adminPassword, String guestPassword) throws AgileException;

	<T extends AgileEntity> T merge(T entity) throws AgileException;

	int countChildren(ObjGroup parent) throws AgileException;

	<T extends AgileEntity> Collection<T> getObjectsByType(IConnection connection, String alias, AgileEnumeration enumClass, Class<T> classType) throws AgileException;

	/**
	 * updateStaticEntry returns an int, while readStaticEntry on the next method reads back a
	 * StaticEntry by the same name and connection.
	 */
	int updateStaticEntry(String name, String value, IConnection connection) throws AgileException;

	StaticEntry readStaticEntry(String name, IConnection connection) throws AgileException;

	/**
	 * Applies a WorkflowDiff through a connection and reports progress on the monitor.
	 */
	void mergeWorkflow(WorkflowDiff diff, IConnection connection, IProgressMonitor monitor) throws AgileException;
	
	void importEHistory(IConnection connection, File importFile, IProgressMonitor monitor) throws AgileException;

	/**
	 * The startTime and endTime parameters bound which history entries are written to toFile.
	 */
	void exportEHistory(IConnection connection, File toFile, Date startTime, Date endTime, IProgressMonitor monitor)  throws AgileException;

	/**
	 * Despite the name ids, the collection holds whole AgileEntity objects; the result is a
	 * Workflow.
	 */
	Workflow addAllToWorkflow(IConnection connection, Collection<AgileEntity> ids, IProgressMonitor monitor) throws AgileException;

	void rerunEvent(ObjEvent objEvent) throws AgileException ;

	List<Permission> getPermissionsByObj(Obj obj) throws AgileException;

	List<Permission> getPermissionsByRole(Role role) throws AgileException;

	ObjAgent stopAgentAndServicesIfAlreadyStarted(ObjAgent agent) throws AgileException;

	void createPersistHourMinutes(IConnection iConnection) throws AgileException;

	ObjGroup getTopGroup(ObjInstantiable objInstantiable) throws AgileException;
	
	/**
	 * Counts across a whole connection, unlike countAgents, which is scoped to one
	 * ObjAgentCluster.
	 */
	int countAgentsReservedThreads(IConnection connection) throws AgileException;
	
	/**
	 * Declares only AgileDaoException, like countAgents and the two sendMessage methods.
	 */
	Collection<ObjAgent> getDispatcherAgents(IConnection connection) throws AgileDaoException;

	List<StaticEntry> getStaticEntriesWithContext(ObjExecutionUnit context) throws AgileException;

	List<EnmInstanceStatus> getValidStatuses(ObjInstantiable obj, EnmInstanceStatus status) throws AgileException;
	
	/**
	 * Date-range event query: statuses and agents narrow the result, and getTimestamp is a boolean
	 * switch.
	 */
	List<EventInstance> getInstanceEntries(ObjEvent event, Date from, Date to, List<EnmInstanceStatus> statuses, List<ObjAgent> agents, boolean getTimestamp) throws AgileException;
			
	/**
	 * Date-range execution-unit query capped by max; it declares AgileDaoException and
	 * AgileNoResultException besides AgileException.
	 */
	List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, Date from, Date to, int max, List<EnmInstanceStatus> filter, List<ObjAgent> agents, boolean closed) throws AgileDaoException, AgileNoResultException, AgileException;

	void pauseGroup(ObjGroup child) throws AgileException;
			
	void resumeGroup(ObjGroup child) throws AgileException;
	
	/**
	 * canPauseGroup and canResumeGroup return a boolean, so a caller can test before calling
	 * pauseGroup or resumeGroup, which return nothing.
	 */
	boolean canPauseGroup(ObjGroup group) throws AgileException;
	
	boolean canResumeGroup(ObjGroup group) throws AgileException;

	/**
	 * The statuses varargs may be left empty, in which case the implementation receives a
	 * zero-length array.
	 */
	List<ObjTaskDefinition<? extends TaskImplementation>> getTasksWithStatus(
			IConnection connection, ObjGroup group, EnmInstanceStatus... statuses) throws AgileException;

	/**
	 * The second parameter, status, accepts any EnmInstanceStatus value.
	 */
	EventInstance getLastInstanceForStatus(ObjEvent event, EnmInstanceStatus status) throws AgileException;

	int countRecentEventInstances(AbstractAgent agent, Date recentDate) throws AgileException;

	ObjAgent getAgentFromLastInstance(ObjInstantiable obj) throws AgileException;

	Set<ObjEventExecutionUnit> getGeneratedEvents(ObjExecutionUnit unit) throws AgileException;

	/**
	 * sendMessageToService targets one ObjAgent; the AdHoc variant on the next method takes no
	 * agent, only the message and the connection.
	 */
	void sendMessageToService(String message, ObjAgent agent, IConnection connection) throws AgileDaoException;
	
	void sendMessageToServiceAdHoc(String message, IConnection connection) throws AgileDaoException;

	/**
	 * Non-logic and logic event instances are queried by two separate methods with identical
	 * parameter types.
	 */
	List<Instance> getEventNonLogicInstancesReadyToExecute(ObjAgent agent, List<Instance> instances) throws AgileException;
		
	List<Instance> getEventLogicInstancesReadyToExecute(ObjAgent agent, List<Instance> instances) throws AgileException;

	ObjServiceDispatcher getServiceDispatcher(ObjAgent agent) throws AgileException;

	/**
	 * Writes an InstanceProperties object; getInstanceProperties on the next method returns one
	 * for a given Instance.
	 */
	void persist(InstanceProperties properties) throws AgileException;

	InstanceProperties getInstanceProperties(Instance instance) throws AgileException;

	List<Entry> loadEntriesOfEntityAndItsAncestors(Obj obj) throws AgileException;

	Instance getLastInstance(ObjInstantiable obj) throws AgileException;

	/**
	 * Declares AgileDaoException in addition to AgileException.
	 */
	void updateAwfVersion(IConnection connection, String version) throws AgileException, AgileDaoException;

	void removeExpiredLicenseKeys(IConnection connection) throws AgileException;

	/**
	 * Takes the max cap and status filter that getLastInstancesOfTasks also takes, but no agent
	 * list.
	 */
	List<ExecutionUnitInstance> getLastInstancesOfGroups(IConnection connection, List<ObjInstantiable> appDefItems, int max, List<EnmInstanceStatus> filter) throws AgileException;

	/**
	 * The last parameter, agents, is a List of ObjAgent, the same element type as the
	 * agents parameter of the instance-entry queries.
	 */
	List<ExecutionUnitInstance> getLastInstancesOfTasks(IConnection connection, List<ObjInstantiable> appDefItems,
			int max, List<EnmInstanceStatus> filter, List<ObjAgent> agents) throws AgileException;

	List<ObjGroup> getTopGroups(IConnection connection) throws AgileException;

	/**
	 * Returns a long, as does getExecutionTime on the next method; both take an
	 * ExecutionUnitInstance.
	 */
	long getWaitTime(ExecutionUnitInstance unitInstance) throws AgileException;

	long getExecutionTime(ExecutionUnitInstance unitInstance) throws AgileException;

	/**
	 * Receives the new UDP port status, which is stored on the agent, as an argument together with
	 * ip, mac and daemonType, and returns an ObjAgent.
	 */
	ObjAgent updateAgentDaemon(ObjAgent agent, String ip, String mac, EnmDaemonType daemonType, EnmAgentUdpPortStatus udpPortStatus) throws AgileException;

}
