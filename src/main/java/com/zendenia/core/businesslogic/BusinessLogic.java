/*
 * Routes each operation of the core to the injected manager that implements it, and draws the
 * transaction boundary around the calls that read or write a repository. Each public method has
 * one shape: log the arguments, find the IConnection (from the entity or as given), open its
 * transaction, often reload the caller's detached argument by uuid, call one or more managers,
 * commit, log the return value, and in the finally roll back what is still open and log the end.
 * The only shared state is the set of manager references, filled through the setters before any
 * call; no per-call state is kept on the instance. Private helpers run inside the caller's
 * transaction, except isAgentAndServicesStopped, findAgentByName and readDispatcherAgents. Each of
 * those three opens a short transaction of its own, so that waitAgentAndServicesStop,
 * connectWithAgent and stepDispatch hold no transaction across their loops.
 */
package com.zendenia.core.businesslogic;

import com.zendenia.core.IVisitor;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.IAgentMgr;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.AgentAndServices;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.agent.services.IServiceTimerMgr;
import com.zendenia.core.base.IAuthMgr;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.calendar.ICalendarMgr;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.dispatcher.IDispatcherMgr;
import com.zendenia.core.enumeration.AgileEnumeration;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmAgentUdpPortStatus;
import com.zendenia.core.enumeration.EnmDaemonType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.IEventTimeMgr;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileImportExportException;
import com.zendenia.core.exceptions.AgileInvalidOperationException;
import com.zendenia.core.exceptions.AgileLicenseException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;
import com.zendenia.core.key.KeyUtil;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.reporting.IReportingMgr;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.Driver;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.IResourceMgr;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.core.service.IServiceMgr;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;
import com.zendenia.core.state.IStateMgr;
import com.zendenia.core.transfer.ITransferMgr;
import com.zendenia.core.transfer.TransferMgr;
import com.zendenia.core.transfer.Workflow;
import com.zendenia.core.transfer.WorkflowDiff;
import com.zendenia.core.variable.IEntryMgr;
import com.zendenia.core.variable.IVariableMgr;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.core.xml.IXMLImportExportMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.ClassUtil;
import com.zendenia.util.LogUtil;
import com.zendenia.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * The facade of the core: every call goes to the manager that holds its logic. The facade is the
 * transaction boundary: a method that reads or writes the repository begins the transaction of the
 * entity's connection, calls the manager, commits, and rolls back in its finally block whatever
 * the commit did not close. Transactions do not nest, so no method here opens a transaction around
 * a call that opens its own (ConnectionMgr.initRepositoryData, connectWithTimeout) or around
 * another transactional method of this class; readStaticEntry and updateStaticEntry, which AWF calls
 * from a dynamic entry that expand is expanding, run in the transaction the thread already holds.
 * Methods that only change objects in memory, read connections.xml or need no repository run
 * without a transaction. An argument whose relations a manager reads is reloaded inside the
 * transaction: the caller's copy is detached, its lazy relations are not loaded and its last
 * instance may be older than the stored one.
 * <p>
 * The AspectJ aspects name methods of this class (DeadlockExceptionReexecuteAspect,
 * AbstractMessagingAspect/MessagingToDispatcherAspect): their advice runs around or after a whole
 * method, and so outside its transaction.
 */
public class BusinessLogic implements IBusinessLogicInternal {

	// -- Data members --------------------------------------------------------
	private IAgentMgr agentMgr;
	/**
	 * Serves only the two permission lookups, getPermissionsByObj and getPermissionsByRole.
	 */
	private IAuthMgr authMgr;
	/**
	 * The generic persistence manager: uuid reloads through findByUuid, initialize, initializeAll,
	 * merge, persist, delete and the class and name queries. Most methods combine one of these
	 * with a call to a specialised manager.
	 */
	private IBaseMgr baseMgr;
	/**
	 * Used for calendar creation, for adding dates from files or one at a time, and for reading
	 * the dates of a calendar.
	 */
	private ICalendarMgr calendarMgr;
	/**
	 * Read first by nearly every method. It maps an entity to its IConnection, hands out that
	 * connection's transaction and gives access to the DAO whose Hibernate session currentSession
	 * uses. Until it is set, every method that touches a connection throws NullPointerException.
	 */
	private IConnectionMgr connectionMgr;
	/**
	 * Used only by dispatch, for its three ordered steps.
	 */
	private IDispatcherMgr dispatcherMgr;
	/**
	 * Serves the static and dynamic entries: loading them, reading and updating a static entry by
	 * name, and the entries seen from an execution unit or an object and its ancestors.
	 */
	private IEntryMgr entryMgr;
	/**
	 * Handles events: deletion, status updates, toggling, triggers, participations, cancellation
	 * choices and the ready-for-evaluation queries used by the event service.
	 */
	private IEventMgr eventMgr;
	/**
	 * Used only for computing fire dates and for filling time holes of a time event.
	 */
	private IEventTimeMgr eventTimeMgr;
	/**
	 * Handles execution units and groups: children, parents, generated events, forcing, deletion,
	 * task queries and the wait and execution durations.
	 */
	private IExecutionUnitMgr executionUnitMgr;
	/**
	 * Used for the PAUSED and RUNNING entries written directly by pauseGroup and resumeGroup, and
	 * for reading history lists.
	 */
	private IHistoryMgr historyMgr;
	/**
	 * The most used manager after the base and connection managers. It covers instance status,
	 * last instances, reruns, dispatch queries and instance initialisation.
	 */
	private IInstanceMgr instanceMgr;
	/**
	 * Serves log entry writing, counting, lookups and clearing.
	 */
	private ILogMgr logMgr;
	/**
	 * Used only by createPersistHourMinutes.
	 */
	private IReportingMgr reportingMgr;
	/**
	 * Used only by getResources and getSlots.
	 */
	private IResourceMgr resourceMgr;
	/**
	 * Handles service status, timestamps, the start and stop checks and the stop used by
	 * stopSystemDispatcher.
	 */
	private IServiceMgr serviceMgr;
	/**
	 * Used only for the two message-sending methods.
	 */
	private IServiceTimerMgr serviceTimerMgr;
	/**
	 * Used only by getNextStatus and getValidStatuses, which ask about transitions of the state
	 * machines.
	 */
	private IStateMgr stateMgr;
	/**
	 * Handles workflow loading, merging, XML export and import, and electronic history import and
	 * export.
	 */
	private ITransferMgr transferMgr;
	/**
	 * Used only by the two expand methods.
	 */
	private IVariableMgr variableMgr;
	/**
	 * Used only by the two loadWorkflow variants and saveWorkflow. These work on files and need no
	 * repository.
	 */
	private IXMLImportExportMgr xmlImportExportMgr;

	/**
	 * Managers are set afterwards through the set...Mgr methods (App.setMgrInjections).
	 */
	public BusinessLogic() {
	}

	// -- IBusinessLogic --------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	public Workflow loadBaseWorkflow(IConnection connection) throws AgileException {
		// This is the template that most methods here repeat. The transaction starts as null, so
		// if getTransaction itself throws, the finally block has nothing to roll back. The return
		// value is logged only after the commit succeeds, and logEndMethod runs on every exit,
		// normal or exceptional.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Workflow returnValue = getTransferMgr().loadBaseWorkflow(connection);
			// The commit comes before the return. The workflow handed back was read in a
			// transaction that is already closed, so anything the transfer manager did not load
			// cannot be read through that transaction any more.
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			// If the call above threw, control arrives here with the transaction still open and it
			// is rolled back. After a successful commit, this call finds nothing active and does
			// nothing.
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Returns null when no user has this login.
	 */
	public User getUser(IConnection connection, String login) throws AgileException {
		// Reads the user straight through the core DAO of the connection rather than through a
		// manager. A null result skips the initialisation and is logged and returned as null.
		fetchLogProvider().logBeginMethod(new Object[] { connection, login });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			User returnValue = getConnectionMgr().getCoreDAO(connection).getUser(login);
			if (returnValue != null) {
				// the login module reads the user's roles once the transaction is over
				returnValue.initializeAll();
			}
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Added keys are validated and persisted, updated keys validated and merged, removed keys
	 * deleted, all in one transaction of the connection.
	 */
	public void updateKeys(IConnection connection, Collection<Key> added, Collection<Key> updated, Collection<Key> removed) throws AgileException {
		// The three collections are handled in a fixed order: added, then updated, then removed.
		// None of them may be null, since each is iterated directly. If validateKey rejects a key
		// by throwing, the loop stops and the finally rollback undoes every key already persisted
		// or merged in this call, so the whole update takes effect or none of it does.
		fetchLogProvider().logBeginMethod(new Object[] { connection, added, updated, removed });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			for (Key key : added) {
				KeyUtil.validateKey(key);
				getBaseMgr().persist(key);
			}
			// Updated keys are validated again before the merge, just as new ones are. Removed
			// keys are deleted without validation, so a key that no longer validates can still be
			// removed.
			for (Key key : updated) {
				KeyUtil.validateKey(key);
				getBaseMgr().merge(key);
			}
			for (Key key : removed) {
				getBaseMgr().delete(key);
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<Key> getAllLicenseKeys(IConnection connection) throws AgileException {
		// Returns every Key of the repository without validating any of them.
		// removeExpiredLicenseKeys is the method that filters on validity.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<Key> returnValue = getBaseMgr().findByClass(connection, Key.class);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Workflow loadWorkflow(String fileName) throws AgileException {
		// Reads the XML file into a Workflow held in memory. No connection is involved, so no
		// transaction is opened.
		fetchLogProvider().logBeginMethod(new Object[] { fileName });
		try {
			Workflow returnValue = getXMLImportExportMgr().importWorkflowFromXML(fileName);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Workflow loadWorkflow(File file) throws AgileException {
		// The same import as the String variant, given the path exactly as File.getPath returns
		// it. A relative path therefore stays relative to the working directory.
		fetchLogProvider().logBeginMethod(new Object[] { file });
		try {
			Workflow returnValue = getXMLImportExportMgr().importWorkflowFromXML(file.getPath());
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveWorkflow(Workflow workflow, File file, IProgressMonitor monitor) throws AgileException {
		// Writes the in-memory workflow to the file's path and passes the monitor on unchanged. No
		// repository is read or written.
		fetchLogProvider().logBeginMethod(new Object[] { workflow, file, monitor });
		try {
			getXMLImportExportMgr().exportWorkflowToXML(workflow, file.getPath(), monitor);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isConnected(IConnection connection) {
		// Opens no transaction, since it has to answer for connections that may not be connected
		// at all.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			boolean returnValue = getConnectionMgr().isConnected(connection);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<IConnection> getConnections() throws AgileException {
		// Needs no repository and so opens no transaction. connectWithAgent walks this same list.
		fetchLogProvider().logBeginMethod();
		try {
			List<IConnection> returnValue = getConnectionMgr().getConnections();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Driver> getDrivers() throws AgileException {
		// getDriverByName searches this same list by name.
		fetchLogProvider().logBeginMethod();
		try {
			List<Driver> returnValue = getConnectionMgr().getDrivers();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void rerunExecutionUnit(ObjExecutionUnit entity) throws AgileException {
		// The connection is looked up from the detached entity before the transaction opens.
		// Inside the transaction, the unit is reloaded by uuid, so the rerun starts from the
		// stored unit and its current last instance rather than from the caller's copy.
		fetchLogProvider().logBeginMethod(new Object[] { entity });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().rerunExecutionUnit(getBaseMgr().findByUuid(entity));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveConnection(IConnection connection) throws AgileException {
		// Stores the connection definition only; the repository behind it is not opened, so there
		// is no transaction.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().save(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Connects and checks the repository version against the Info it holds. The check runs in the
	 * transaction that ConnectionMgr opens itself, so none is opened here.
	 */
	public void connectAndCheck(IConnection connection) throws AgileException {
		// Equivalent to connectWithTimeout(connection, true) further down.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().connectWithTimeout(connection, true);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void disconnect(IConnection connection) throws AgileException {
		// No transaction is held here, so none is left open on the connection while it is being
		// disconnected.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().disconnect(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean validateConnectionDiagramAndCalendar(IConnection connection) throws AgileException {
		// Unlike connectAndCheck, this validation runs inside a transaction opened here. The
		// boolean comes straight from the connection manager and is logged after the commit.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			boolean returnValue = getConnectionMgr().validateConnectionForTablesMainDiagramAndBaseCalendar(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IConnection getConnectionByName(String name) throws AgileNoResultException, AgileException {
		// The throws clause names AgileNoResultException, so a caller can catch an unknown name
		// apart from other failures. connect(String) relies on the same lookup.
		fetchLogProvider().logBeginMethod(new Object[] { name });
		try {
			IConnection returnValue = getConnectionMgr().getConnectionByName(name);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Deletes through the manager of the object's type, which unlinks what refers to it: events,
	 * tasks, groups (without their contents), agents and clusters (without their agents); a user
	 * leaves its roles first; any other object through the base manager. The object is deleted as
	 * stored, loaded in this transaction: the managers read its collections.
	 */
	public void delete(Obj obj) throws AgileException {
		// The connection comes from the caller's object, and the object is then reloaded by uuid
		// before deleteByType picks the manager. If the uuid is no longer stored, findByUuid
		// throws AgileNoResultException before anything is deleted, as isStored relies on.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			deleteByType(getBaseMgr().findByUuid(obj));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjAgent setStatus(ObjAgent agent, EnmAgentStatus status) throws AgileException {
		// The caller's agent is handed to the agent manager without a reload. The method returns
		// what the manager returns, not the argument.
		fetchLogProvider().logBeginMethod(new Object[] { agent, status });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getAgentMgr().setStatus(agent, status);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjService setStatus(ObjService service, EnmServiceStatus status) throws AgileException {
		// Same shape as the agent variant: the service goes to the manager without a reload, and
		// the manager's result is returned.
		fetchLogProvider().logBeginMethod(new Object[] { service, status });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(service);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjService returnValue = getServiceMgr().setStatus(service, status);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends ObjEvent> T setStatus(T event, EnmInstanceStatus status, Date date) throws AgileException {
		// The date goes to the instance manager unchanged. The two-argument overload below passes
		// null in its place.
		fetchLogProvider().logBeginMethod(new Object[] { event, status, date });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getInstanceMgr().setStatus(event, status, date);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends ObjEvent> T setStatus(T event, EnmInstanceStatus status) throws AgileException {
		fetchLogProvider().logBeginMethod(new Object[] { event, status });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			// The only difference from the three-argument form is the null date handed to the
			// instance manager.
			T returnValue = getInstanceMgr().setStatus(event, status, null);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Records the status on the unit's last instance and returns the unit given.
	 */
	public <T extends ObjExecutionUnit> T setStatus(T entity, EnmInstanceStatus status) throws AgileException {
		// The status is recorded on the unit reloaded by uuid, with a retry count of 0. The method
		// then returns the caller's own object, not the reloaded one the status was recorded on.
		// updateUnitStatus, just below, returns the reloaded unit instead.
		fetchLogProvider().logBeginMethod(new Object[] { entity, status });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().updateUnitStatus(getBaseMgr().findByUuid(entity), status, 0);
			T returnValue = entity;
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The third argument is stored as the retry count of the last instance (TaskProcessorJob passes
	 * the processor's retry count). Returns the task given.
	 */
	public <T extends ObjTaskDefinition> T updateUnitStatus(T entity, EnmInstanceStatus status, int retry) throws AgileException {
		// Takes the same path as setStatus for an execution unit. The differences are that the
		// caller's retry count is stored instead of 0, and the reloaded task is returned.
		fetchLogProvider().logBeginMethod(new Object[] { entity, status, retry });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			// the unit as it is stored: the caller's copy may hold an older version of its instance
			T returnValue = getBaseMgr().findByUuid(entity);
			getInstanceMgr().updateUnitStatus(returnValue, status, retry);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The status of the object as stored: the caller's copy may hold an older version of its
	 * instance.
	 */
	public EnmInstanceStatus getStatus(ObjInstantiable obj) throws AgileException {
		// If the object has no instance, the instance manager's exception propagates unchanged.
		// getNextStatus and getStatusOrNull catch AgileNoResultException for that case; this
		// method does not.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			EnmInstanceStatus returnValue = getInstanceMgr().getStatus(getBaseMgr().findByUuid(obj));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjExecutionUnit getExecutionUnitGeneratingEvent(ObjEventExecutionUnit objEvenEU) throws AgileException {
		// Opens no transaction and passes the event exactly as the caller holds it, without a
		// reload.
		fetchLogProvider().logBeginMethod(new Object[] { objEvenEU });
		try {
			ObjExecutionUnit returnValue = getExecutionUnitMgr().getExecutionUnitGeneratingEvent(objEvenEU);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public AbstractAgent getAgentByName(String name, IConnection connection) throws AgileException {
		// Returns an AbstractAgent, which may be an agent or a cluster. getAgentAndServicesByName
		// and findAgentByName cast the same lookup to ObjAgent.
		fetchLogProvider().logBeginMethod(new Object[] { name, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			AbstractAgent returnValue = getAgentMgr().findByName(name, connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ObjEvent> findEventByName(String name, IConnection connection) throws AgileException {
		// Returns a list, because no uniqueness is asserted here. prepareTaskForExecution and
		// findUniqueByName, by contrast, assert at most one match.
		fetchLogProvider().logBeginMethod(new Object[] { name, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<ObjEvent> returnValue = getBaseMgr().findByName(name, ObjEvent.class, connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Loads the task of this name with everything it refers to, so that it can be used once the
	 * transaction is over.
	 */
	public <T extends TaskImplementation> ObjTaskDefinition<T> prepareTaskForExecution(String name, IConnection connection) throws AgileException {
		// Asserts that the name matches at most one task before taking the first element of the
		// list. initializeAll is given a one-element set, because it takes a collection.
		fetchLogProvider().logBeginMethod(new Object[] { name, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<ObjTaskDefinition> tasks = getBaseMgr().findByName(name, ObjTaskDefinition.class, connection);
			Assert.isTrue(tasks.size() <= 1, "A Task name is unique in a repository");
			ObjTaskDefinition<T> returnValue = tasks.get(0);
			// Loaded before the commit: once the transaction is over, relations of the returned
			// task can no longer be fetched through it.
			getBaseMgr().initializeAll(Collections.singleton(returnValue));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The status the transition leads to from the entity's current status; an entity without an
	 * instance starts from the null status. Throws AgileStatusException when the transition is not
	 * defined.
	 */
	public EnmInstanceStatus getNextStatus(ObjInstantiable entity, EnmTransition transition) throws AgileException {
		// The current status is read from the stored entity, while the state manager receives the
		// caller's entity together with that status. For example, an entity that has never run
		// reaches the state manager as (entity, null, transition).
		fetchLogProvider().logBeginMethod(new Object[] { entity, transition });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			EnmInstanceStatus currentStatus;
			try {
				currentStatus = getInstanceMgr().getStatus(getBaseMgr().findByUuid(entity));
			} catch (AgileNoResultException e) {
				// no instance yet: the state machines start from a null status
				currentStatus = null;
			}
			EnmInstanceStatus returnValue = getStateMgr().getNextStatus(entity, currentStatus, transition);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Date> getFireDates(EventInstance entity) throws AgileException {
		// The event instance is first brought into the session by the instance manager, and the
		// time manager then computes the dates from that loaded instance.
		fetchLogProvider().logBeginMethod(new Object[] { entity });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Date> returnValue = getEventTimeMgr().getFireDates(getInstanceMgr().initialize(entity));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void fillTimeHoles(ObjEventTime eventTime, List<Date> fireDates) throws AgileException {
		// The time event and the date list are handed over as given, without a reload. The list is
		// whatever the caller computed, for example the result of getFireDates.
		fetchLogProvider().logBeginMethod(new Object[] { eventTime, fireDates });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(eventTime);
			transaction = getConnectionMgr().getTransaction(connection);
			getEventTimeMgr().fillTimeHoles(eventTime, fireDates);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public AbstractAgent getExecutionAgent(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
		// Opens no transaction and does not reload the task; the agent is resolved from the object
		// the caller holds.
		fetchLogProvider().logBeginMethod(new Object[] { task });
		try {
			AbstractAgent returnValue = getExecutionUnitMgr().getAgent(task);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * One dispatch cycle of the dispatcher agent: top groups, sub groups, then tasks, in one
	 * transaction. Returns the agents on which tasks were dispatched. The group steps run inside this
	 * method, where the messaging aspect watches them (cflow of BusinessLogic.dispatch).
	 */
	public Set<ObjAgent> dispatch(ObjAgent agent) throws AgileException {
		// The three dispatch steps run in this fixed order within one transaction. The task step
		// therefore works in the same session as the changes the group steps just made, and an
		// exception in any step rolls back all three.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			getDispatcherMgr().dispatchTopGroups(agent);
			getDispatcherMgr().dispatchSubGroups(agent);
			// Only the task step contributes to the returned set; the two group steps return
			// nothing that is used here.
			Set<ObjAgent> returnValue = getDispatcherMgr().dispatchTasks(agent);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canProcessJobs(ObjService service) throws AgileException {
		// Opens no transaction and reads the service as it was passed.
		fetchLogProvider().logBeginMethod(new Object[] { service });
		try {
			boolean returnValue = getServiceMgr().canProcessJobs(service);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The instances dispatched to the agent that its execution service can start now: the instances
	 * given are the ones it is already running, and count against its maximum number of threads.
	 */
	public List<Instance> getDispatchedInstances(ObjAgent agent, List<Instance> eventInstances) throws AgileException {
		// Only the size of the list is passed on, never its elements. For example, a caller
		// running three instances passes a list of three, and the manager receives 3. The
		// execution service is taken from the agent object as given.
		fetchLogProvider().logBeginMethod(new Object[] { agent, eventInstances });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Instance> returnValue = getInstanceMgr().getDispatchedInstances(agent, agent.getServiceExecution(), eventInstances.size());
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Instance> getExecutionUnitInstancesToCancel(List<Instance> terminationList, IConnection connection) throws AgileException {
		// The execution-unit manager picks from the termination list. The event variant just below
		// asks the event manager with the same list.
		fetchLogProvider().logBeginMethod(new Object[] { terminationList, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<Instance> returnValue = getExecutionUnitMgr().getInstancesToCancel(terminationList);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Instance> getEventInstancesToCancel(List<Instance> terminationList, IConnection connection) throws AgileException {
		// The event counterpart of getExecutionUnitInstancesToCancel. A caller wanting both kinds
		// calls both, each in its own transaction.
		fetchLogProvider().logBeginMethod(new Object[] { terminationList, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<Instance> returnValue = getEventMgr().getInstancesToCancel(terminationList);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateStatus(ObjEventLogic eventLogic) throws AgileException {
		// The logic event is reloaded by uuid, so the event manager updates the stored object and
		// its stored relations rather than the caller's copy.
		fetchLogProvider().logBeginMethod(new Object[] { eventLogic });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(eventLogic);
			transaction = getConnectionMgr().getTransaction(connection);
			getEventMgr().updateStatus(getBaseMgr().findByUuid(eventLogic));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<ObjResource> getResources(IConnection connection) throws AgileException {
		// Reads every resource of the connection in one transaction and returns the collection
		// after the commit.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<ObjResource> returnValue = getResourceMgr().getAllResources(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<ResourceSlot> getSlots(ObjResource resource) throws AgileException {
		// The resource is reloaded before its slots are read, so the slots are the stored ones.
		fetchLogProvider().logBeginMethod(new Object[] { resource });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(resource);
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<ResourceSlot> returnValue = getResourceMgr().getSlots(getBaseMgr().findByUuid(resource));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteConnection(IConnection connection) throws AgileException {
		// Removes only the connection definition. Dropping the repository behind it is
		// dropRepository's job.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().delete(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Creates the repository storage with the scripts given, or with the create script of the
	 * mapping when none is given, then fills in its initial data. The scripts run through JDBC and
	 * initRepositoryData opens its own transaction, so none is opened here.
	 */
	public void createRepository(IConnection connection, String... scripts) throws AgileException {
		// scripts may be empty but must not be null. With no scripts, the mapping's create script
		// builds the storage. Otherwise each script runs in the order given, for example two
		// scripts run first and then second.
		fetchLogProvider().logBeginMethod(new Object[] { connection, scripts });
		try {
			if (scripts.length == 0) {
				getConnectionMgr().createBaseRepository(connection);
			} else {
				for (String script : scripts) {
					getConnectionMgr().executeScript(script, connection);
				}
			}
			// Reached only after every script has succeeded; a failing script throws before the
			// initial data is written.
			getConnectionMgr().initRepositoryData(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void connect(IConnection connection) throws AgileException {
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().connect(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IConnection connect(String name) throws AgileException {
		// The name is looked up first, so an unknown name throws before any connect attempt. The
		// connection returned is the one just connected.
		fetchLogProvider().logBeginMethod(new Object[] { name });
		try {
			IConnection returnValue = getConnectionMgr().getConnectionByName(name);
			getConnectionMgr().connect(returnValue);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void dropRepository(IConnection connection) throws AgileException {
		// Drops the storage through the connection manager and opens no transaction; resetDatabase
		// builds it again when needed.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().dropRepository(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<ObjAgent> getAgents(ObjAgentCluster agentCluster) throws AgileNoResultException, AgileException {
		// The cluster is brought into the session by the agent manager, and its children
		// collection is returned after the commit.
		fetchLogProvider().logBeginMethod(new Object[] { agentCluster });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agentCluster);
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<ObjAgent> returnValue = getAgentMgr().initialize(agentCluster).getChildren();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<EventInstance> getInstanceEntries(ObjEvent event, int count) throws AgileException {
		// count goes to the instance manager unchanged; the overload for execution units below
		// also takes a scroll offset.
		fetchLogProvider().logBeginMethod(new Object[] { event, count });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			List<EventInstance> returnValue = getInstanceMgr().getInstanceEntries(event, count);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, int count, int scroll) throws AgileException {
		// count and scroll are passed straight through as the page size and offset given by the
		// caller.
		fetchLogProvider().logBeginMethod(new Object[] { unit, count, scroll });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(unit);
			transaction = getConnectionMgr().getTransaction(connection);
			List<ExecutionUnitInstance> returnValue = getInstanceMgr().getInstanceEntries(unit, count, scroll);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<Instance> getInstanceEntriesThatTriggers(Instance instance) throws AgileNoResultException, AgileException {
		// The visitor picks the instance manager overload by the runtime type of the instance.
		// Both overrides add to the same LinkedHashSet, which keeps the manager's order and drops
		// duplicates.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			// Declared final so that the anonymous visitor can add to it.
			final Set<Instance> returnValue = new LinkedHashSet<Instance>();
			instance.accept(new Visitor() {
				@Override
				public void visitEventInstance(EventInstance eventInstance) throws AgileException {
					returnValue.addAll(getInstanceMgr().getInstanceEntriesThatTriggers(eventInstance));
				}
				@Override
				public void visitExecutionUnitInstance(ExecutionUnitInstance unitInstance) throws AgileException {
					returnValue.addAll(getInstanceMgr().getInstanceEntriesThatTriggers(unitInstance));
				}
			});
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<Instance> getInstanceEntriesTriggeredBy(Instance instance) throws AgileNoResultException, AgileException {
		// The mirror of getInstanceEntriesThatTriggers: the same dispatch by type and the same
		// ordered, duplicate-free set, following the links in the other direction.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			final Set<Instance> returnValue = new LinkedHashSet<Instance>();
			instance.accept(new Visitor() {
				@Override
				public void visitEventInstance(EventInstance eventInstance) throws AgileException {
					returnValue.addAll(getInstanceMgr().getInstanceEntriesTriggeredBy(eventInstance));
				}
				@Override
				public void visitExecutionUnitInstance(ExecutionUnitInstance unitInstance) throws AgileException {
					returnValue.addAll(getInstanceMgr().getInstanceEntriesTriggeredBy(unitInstance));
				}
			});
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void checkCanStartService(ObjService service, ObjAgent agent, boolean onlyRunning) throws AgileException {
		// Returns nothing, so a refusal can only be reported by the service manager throwing. The
		// exception then skips the commit, and the finally rolls the transaction back.
		fetchLogProvider().logBeginMethod(new Object[] { service, agent, onlyRunning });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(service);
			transaction = getConnectionMgr().getTransaction(connection);
			getServiceMgr().checkCanStartService(service, agent, onlyRunning);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void checkCanStopService(ObjService service, boolean onlyRunning) throws AgileException {
		// Like the start check: a refusal arrives as an exception and the transaction is rolled
		// back.
		fetchLogProvider().logBeginMethod(new Object[] { service, onlyRunning });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(service);
			transaction = getConnectionMgr().getTransaction(connection);
			getServiceMgr().checkCanStopService(service, onlyRunning);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void checkCanStartAgent(ObjAgent agent) throws AgileException {
		// Unlike checkCanStopAgent, this check opens no transaction.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		try {
			getAgentMgr().checkCanStartAgent(agent);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void checkCanStopAgent(ObjAgent agent, boolean onlyRunning) throws AgileException {
		// The stop check for agents runs inside a transaction of the agent's repository, as the
		// service checks do.
		fetchLogProvider().logBeginMethod(new Object[] { agent, onlyRunning });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			getAgentMgr().checkCanStopAgent(agent, onlyRunning);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Goes to ICalendarMgr.createAndFillCalendarWithDates(filename, newCalendarName, repository): the
	 * first argument is the file of dates (YYYY-MM-DD, one a line), the second the new calendar's
	 * name.
	 */
	public void createAndFillCalendarWithDates(String filename, String newCalendarName, IConnection connection) throws AgileException {
		// The file is read and the calendar created in one transaction, so any failure while
		// filling the calendar also undoes its creation.
		fetchLogProvider().logBeginMethod(new Object[] { filename, newCalendarName, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getCalendarMgr().createAndFillCalendarWithDates(filename, newCalendarName, connection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Adds the dates of the file to the calendar (an ObjCalendar), replacing its dates when overwrite
	 * is set. The calendar manager always saves the dates it adds; they are linked to the calendar
	 * as stored, loaded in this transaction.
	 */
	public void addDatesCalendarFromFile(String fileName, Object calendar, boolean overwrite, boolean persist) throws AgileException {
		// calendar is typed Object and cast to ObjCalendar, once for the connection and once for
		// the reload. Any other type throws ClassCastException before a transaction is opened.
		fetchLogProvider().logBeginMethod(new Object[] { fileName, calendar, overwrite, persist });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection((ObjCalendar) calendar);
			transaction = getConnectionMgr().getTransaction(connection);
			// written at the commit only: an overwrite deletes the dates before it takes them out of
			// the calendar, which saves its dates with it
			currentSession(connection).setFlushMode(FlushMode.COMMIT);
			// The manager receives the negation of overwrite followed by overwrite itself. For
			// example, overwrite set gives false, true, and overwrite unset gives true, false. The
			// calendar passed is the reloaded one.
			getCalendarMgr().addDatesCalendarFromFile(fileName, getBaseMgr().findByUuid((ObjCalendar) calendar), !overwrite, overwrite);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjCalendar createAndPersistBaseCalendar(IConnection connection) throws AgileException {
		// Also called from createEmptyRepository, which holds no transaction, so the transaction
		// opened here is the only one.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			ObjCalendar returnValue = getCalendarMgr().createAndPersistBaseCalendar(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Goes through forceExecutionUnit, which holds the transaction and is watched by the messaging
	 * aspect.
	 */
	public void forceExecutionUnitExecutionSingle(ObjExecutionUnit executionUnit) throws AgileException {
		// Logs its own begin and end around those of forceExecutionUnit, so the log shows both
		// calls, nested.
		fetchLogProvider().logBeginMethod(new Object[] { executionUnit });
		try {
			forceExecutionUnit(executionUnit, IExecutionUnitMgr.FORCE_SINGLE_TASK);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Goes through forceExecutionUnit, which holds the transaction and is watched by the messaging
	 * aspect.
	 */
	public void forceExecutionUnitExecutionCascade(ObjExecutionUnit executionUnit) throws AgileException {
		// The same as the single variant, except that FORCE_CASCADE_TASK selects the mode.
		fetchLogProvider().logBeginMethod(new Object[] { executionUnit });
		try {
			forceExecutionUnit(executionUnit, IExecutionUnitMgr.FORCE_CASCADE_TASK);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Deletes every forced execution of the repository and returns how many there were.
	 */
	public int clearForcedExecutionsQueue(IConnection iConnection) throws AgileException {
		// Each ForcedExecution is deleted one by one inside the transaction. The count is the size
		// of the collection read, so four found gives four deletes and a return of 4, and an empty
		// queue commits no change and returns 0. A failing delete rolls back the ones already
		// done.
		fetchLogProvider().logBeginMethod(new Object[] { iConnection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(iConnection);
			Collection<ForcedExecution> forcedExecutions = getBaseMgr().findByClass(iConnection, ForcedExecution.class);
			for (ForcedExecution forcedExecution : forcedExecutions) {
				getBaseMgr().delete(forcedExecution);
			}
			int returnValue = forcedExecutions.size();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteAllInstancesAndHistoryEntries(IConnection connection) throws AgileException {
		// Both kinds of rows go in the same transaction, so either both are cleared or neither is.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().deleteAllInstancesAndHistoryEntries(connection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearAllEntityLogDetails(IConnection connection) throws AgileException {
		// The repository-wide clearing of log details runs inside one transaction of the
		// connection given.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getLogMgr().clearAllEntityLogDetails(connection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addLog(Obj parent, String message, Instance instance, Date when, EnmLogType logType) throws AgileException {
		// The connection comes from the parent object, so the entry is written to the parent's
		// repository. The parent, instance and date reach the log manager without a reload.
		fetchLogProvider().logBeginMethod(new Object[] { parent, message, instance, when, logType });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(parent);
			transaction = getConnectionMgr().getTransaction(connection);
			getLogMgr().addLog(parent, message, instance, when, logType);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Polls the agent and its services, each poll in a short transaction of its own, until the
	 * agent and all its services are STOPPED; the timing is the agent manager's (20 sleep periods of
	 * the agent, polled ten times). A single transaction around the whole wait would read the
	 * session's cached copies again and never see the stop.
	 */
	public void waitAgentAndServicesStop(ObjAgent agent) throws AgileException {
		// A worked example of the timing: a sleep time of 500 gives a timeout of 10000 ms,
		// compared against System.currentTimeMillis, and each pass sleeps 1000 ms before polling,
		// so about ten polls run before the AgileException. The sleep comes before the first poll,
		// so even an agent that has already stopped costs one interval.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		try {
			// Resolved once, outside any transaction, and reused by every poll.
			IConnection connection = getConnectionMgr().getConnection(agent);
			long timeout = 20 * agent.getSleepTime();
			long startTime = System.currentTimeMillis();
			long elapsed = 0;
			do {
				// Integer division, so a timeout below 10 gives a sleep of 0.
				TimeUtil.sleep(timeout / 10);
				if (isAgentAndServicesStopped(agent, connection)) {
					return;
				}
				elapsed = System.currentTimeMillis() - startTime;
			} while (elapsed < timeout);
			// Reached when the loop condition fails. With a sleep time of 0 the timeout is 0, so
			// the loop still runs one poll, elapsed < 0 is then false, and this exception follows.
			throw new AgileException("Timeout while waiting for agent and its services to stop");
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addChildNotTransactional(ObjGroup objGroup, ObjExecutionUnit child) throws AgileException {
		// Changes only the objects in memory through the execution-unit manager. Nothing is merged
		// or persisted here.
		fetchLogProvider().logBeginMethod(new Object[] { objGroup, child });
		try {
			getExecutionUnitMgr().addChild(objGroup, child);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjAgent startAgent(ObjAgent agent) throws AgileException {
		// Returns the caller's agent object after the agent manager has acted on it; the manager's
		// own result is not used.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			getAgentMgr().startAgent(agent);
			ObjAgent returnValue = agent;
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Asks the running agent to stop (a STOP action request, which the agent reads on its next
	 * turn); the agent must be STARTED with no request pending.
	 */
	public ObjAgent stopAgentGracefully(ObjAgent agent) throws AgileException {
		// The same call as createAgentRequest with EnmAgentAction.STOP.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getAgentMgr().createAgentRequest(agent, EnmAgentAction.STOP);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void stopAgentServices(ObjAgent agent) throws AgileException {
		// All services of the agent are stopped through the agent manager in one commit, so a
		// failure leaves none of them recorded as stopped.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			getAgentMgr().stopAgentServices(agent);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void startAgentServices(ObjAgent agent) throws AgileException {
		// The counterpart of stopAgentServices: one transaction, one manager call.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			getAgentMgr().startAgentServices(agent);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Marks the agent and its services STOPPED and clears its action request. Unless
	 * evenIfAlreadyStarted is set, the agent manager first checks that the agent can be reset
	 * (STARTED but no longer alive).
	 */
	public ObjAgent resetAgent(ObjAgent agent, boolean evenIfAlreadyStarted) throws AgileException {
		// The flag is inverted on its way to the agent manager. evenIfAlreadyStarted false passes
		// true, which asks for the check; true passes false, which skips it.
		fetchLogProvider().logBeginMethod(new Object[] { agent, evenIfAlreadyStarted });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getAgentMgr().resetAgent(agent, !evenIfAlreadyStarted);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjAgent createAgentRequest(ObjAgent agent, EnmAgentAction action) throws AgileException {
		// The generic form behind stopAgentGracefully: any EnmAgentAction is written as the
		// request.
		fetchLogProvider().logBeginMethod(new Object[] { agent, action });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getAgentMgr().createAgentRequest(agent, action);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjAgent updateTimestamp(ObjAgent agent) throws AgileException {
		// Returns the manager's result, whereas the service overload below returns its argument.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getAgentMgr().updateTimestamp(agent);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends ObjService> T updateTimestamp(T service) throws AgileException {
		// Returns the caller's service after the manager has updated its timestamp.
		fetchLogProvider().logBeginMethod(new Object[] { service });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(service);
			transaction = getConnectionMgr().getTransaction(connection);
			getServiceMgr().updateTimestamp(service);
			T returnValue = service;
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjService> getManagedServices(ObjAgent agent) throws AgileException {
		// Opens no transaction; the set comes from the agent object as given.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		try {
			Set<ObjService> returnValue = getAgentMgr().getManagedServices(agent);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Entry> loadEntries(IConnection connection) throws AgileException {
		// Reads all entries of the connection and returns them after the commit.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<Entry> returnValue = getEntryMgr().loadEntries(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public AgentAndServices getAgentAndServicesByName(String name, IConnection connection) throws AgileException {
		// Both reads share one transaction, so the services listed belong to the agent exactly as
		// it was read there. The lookup result is cast to ObjAgent.
		fetchLogProvider().logBeginMethod(new Object[] { name, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent agent = (ObjAgent) getAgentMgr().findByName(name, connection);
			AgentAndServices returnValue = new AgentAndServices();
			returnValue.setAgent(agent);
			returnValue.setServices(getAgentMgr().getManagedServices(agent));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Looks for the agent of this name in the repositories of connections.xml: each one not yet
	 * connected is connected (with the version check) and searched; the first that holds the agent
	 * stays connected and is returned with the agent as { IConnection, ObjAgent }. A repository
	 * connected here that does not hold it is disconnected again. Throws AgileNoResultException when
	 * no repository holds the agent. The secret is not used: nothing in the repository or in
	 * connections.xml holds one to compare it with.
	 */
	public Object[] connectWithAgent(String agentName, String secret) throws AgileException {
		// Only agentName is passed to the log, so the secret is never written to it.
		fetchLogProvider().logBeginMethod(new Object[] { agentName });
		try {
			for (IConnection connection : getConnectionMgr().getConnections()) {
				boolean connectedHere = false;
				// Records whether this pass made the connection. Only a connection opened here is
				// closed again when it does not hold the agent; a connection the caller had
				// already opened stays connected either way.
				if (!getConnectionMgr().isConnected(connection)) {
					getConnectionMgr().connectWithTimeout(connection, true);
					connectedHere = true;
				}
				// Looked up in a short transaction of its own, after the connect and its version
				// check have finished theirs.
				ObjAgent agent = findAgentByName(agentName, connection);
				if (agent != null) {
					Object[] returnValue = new Object[] { connection, agent };
					fetchLogProvider().logReturnValue(returnValue);
					return returnValue;
				}
				if (connectedHere) {
					getConnectionMgr().disconnect(connection);
				}
			}
			// Reached only after every connection has been tried without a match. An exception
			// from any connect or lookup propagates at once and ends the search.
			throw new AgileNoResultException("No repository holds an agent named: " + agentName);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void disconnectIfConnected(IConnection connection) throws AgileDaoException, AgileException {
		// Checks the state first, so a connection that is not connected is simply skipped.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			if (getConnectionMgr().isConnected(connection)) {
				getConnectionMgr().disconnect(connection);
			}
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjEventExternal toggle(ObjEventExternal event) throws AgileException {
		// Acts on the caller's event without a reload and returns the event manager's result.
		fetchLogProvider().logBeginMethod(new Object[] { event });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjEventExternal returnValue = getEventMgr().toggle(event);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The flag goes to IEventMgr.updateStatus as forceNewInstance: with it, setting the status the
	 * event already has still records a new one.
	 */
	public ObjEventExternal updateStatus(ObjEventExternal objEventExternal, EnmInstanceStatus value, boolean persistTransition) throws AgileException {
		// Acts on the caller's object, not a reload, and returns the event manager's result.
		fetchLogProvider().logBeginMethod(new Object[] { objEventExternal, value, persistTransition });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(objEventExternal);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjEventExternal returnValue = getEventMgr().updateStatus(objEventExternal, value, persistTransition);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int countAgents(ObjAgentCluster agentCluster) throws AgileDaoException {
		// Its throws clause names only AgileDaoException; the cluster is passed as given.
		fetchLogProvider().logBeginMethod(new Object[] { agentCluster });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agentCluster);
			transaction = getConnectionMgr().getTransaction(connection);
			int returnValue = getAgentMgr().countAgents(agentCluster);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void exportToXML(IConnection connection, String fileName, IProgressMonitor monitor) throws AgileException {
		// The export reads the repository inside a transaction that is committed at the end,
		// unlike exportEHistory, which never commits.
		fetchLogProvider().logBeginMethod(new Object[] { connection, fileName, monitor });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getTransferMgr().exportToXML(connection, fileName, monitor);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Imports the workflow file into the repository. connectionFilePath is not used: the target
	 * repository is the connection given.
	 */
	public void importFromXML(String fileName, String connectionFilePath, IConnection connection, IProgressMonitor monitor) throws AgileException {
		// connectionFilePath appears only among the logged arguments.
		fetchLogProvider().logBeginMethod(new Object[] { fileName, connectionFilePath, connection, monitor });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			// written at the commit only: entries are stored before the units they name, and the
			// queries of the validation must not flush them while those units are not saved yet
			currentSession(connection).setFlushMode(FlushMode.COMMIT);
			// The flush mode set just above stays on the session unless changed, so the writes of
			// the import reach the database only at the commit below.
			getTransferMgr().importFromXML(fileName, connection, monitor);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String expand(String variableStr, AgileEntity context, boolean keepOnTrimming) throws AgileException {
		// The context is reloaded before the expansion, so names resolve against the stored
		// entity. readStaticEntry and updateStaticEntry, reached during expansion, find this
		// transaction active and do not open another.
		fetchLogProvider().logBeginMethod(new Object[] { variableStr, context, keepOnTrimming });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(context);
			transaction = getConnectionMgr().getTransaction(connection);
			String returnValue = getVariableMgr().expand(variableStr, getBaseMgr().findByUuid(context), keepOnTrimming);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void expand(AgileEntity entity, ObjExecutionUnit task) throws AgileException {
		// The entity is passed as given, while the task, if there is one, is reloaded. A null task
		// stays null.
		fetchLogProvider().logBeginMethod(new Object[] { entity, task });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			getVariableMgr().expand(entity, task == null ? null : getBaseMgr().findByUuid(task));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjEvent> getManagedEvents(AbstractAgent agent) throws AgileException {
		// Opens no transaction; the events come from the agent object as given.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		try {
			Set<ObjEvent> returnValue = getAgentMgr().getManagedEvents(agent);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjTaskDefinition<?>> getManagedTasks(AbstractAgent agent) throws AgileException {
		// The name speaks of tasks, but the method asks the agent manager for its managed
		// execution units.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		try {
			Set<ObjTaskDefinition<?>> returnValue = getAgentMgr().getManagedExecutionUnits(agent);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjExecutionUnit> getTriggers(ObjEvent event) throws AgileException {
		// Opens no transaction and passes the event as the caller holds it.
		fetchLogProvider().logBeginMethod(new Object[] { event });
		try {
			Set<ObjExecutionUnit> returnValue = getEventMgr().getTriggers(event);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends AgileEntity> T initialize(T entity) throws AgileException {
		// The base manager returns the stored copy. The returned object, not the argument, is the
		// one whose relations are loaded.
		fetchLogProvider().logBeginMethod(new Object[] { entity });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getBaseMgr().initialize(entity);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public EnmInstanceStatus getStatus(Instance instance) throws AgileException {
		// The instance is passed to the instance manager without a reload.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			EnmInstanceStatus returnValue = getInstanceMgr().getStatus(instance);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends Instance> ObjAgent getAgent(T instance) throws AgileDaoException, AgileException {
		// The instance is first initialised through the instance manager, then its agent is read,
		// all before the commit.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getInstanceMgr().initialize(instance).getAgent();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Connects; with force set, also checks the repository version in a transaction that
	 * ConnectionMgr opens itself.
	 */
	public void connectWithTimeout(IConnection connection, boolean force) throws AgileException {
		// A plain pass-through; connectAndCheck and connectWithAgent always use the form with
		// force set.
		fetchLogProvider().logBeginMethod(new Object[] { connection, force });
		try {
			getConnectionMgr().connectWithTimeout(connection, force);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getSchemaUpdateScript(IConnection connection) throws AgileException {
		// Opens no transaction; the script is produced by the connection manager alone.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			String[] returnValue = getConnectionMgr().getSchemaUpdateScript(connection);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int countLogEntriesByInstanceReference(Instance instance) throws AgileException {
		// Counts through the log manager inside a transaction of the instance's repository.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			int returnValue = getLogMgr().countByInstanceReference(instance);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends AgileEntity> Collection<T> findByClass(IConnection connection, Class<T> type) throws AgileException {
		// Returns every entity of the type; getObjectsOfClass is the raw-typed twin of this
		// method.
		fetchLogProvider().logBeginMethod(new Object[] { connection, type });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<T> returnValue = getBaseMgr().findByClass(connection, type);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Same as findByClass(connection, type): no entity has an active state to filter on.
	 */
	public <T extends AgileEntity> Collection<T> findByClass(IConnection connection, Class<T> type, boolean active) throws AgileException {
		// active only appears in the log; the query is the same as in the two-argument form.
		fetchLogProvider().logBeginMethod(new Object[] { connection, type, active });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<T> returnValue = getBaseMgr().findByClass(connection, type);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public PropertyWrapper buildPropertyWrapper(AgileEntity entity) throws AgileException {
		// The adapter is taken from the initialised stored entity, so the wrapper is built while
		// its relations can still be loaded. The cast relies on getAdapter returning a
		// PropertyWrapper for that key.
		fetchLogProvider().logBeginMethod(new Object[] { entity });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			PropertyWrapper returnValue = (PropertyWrapper) getBaseMgr().initialize(entity).getAdapter(PropertyWrapper.class);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ObjTaskDefinition> getTasksAssignedForExecution(ObjAgent agent) throws AgileException {
		// The agent is passed as given; the task list is read inside its repository's transaction.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			List<ObjTaskDefinition> returnValue = getInstanceMgr().getTasksAssignedForExecution(agent);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Info createAndPersistInfo(IConnection connection) throws AgileException {
		// Creates the Info row and returns it after the commit.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Info returnValue = getConnectionMgr().createAndPersistInfo(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void createLookupIds(IConnection connection) throws AgileException {
		// Runs inside a transaction opened here, separate from the one that initRepositoryData
		// opens for itself.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getConnectionMgr().createLookupIds(connection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Goes to IConnectionMgr.createDefaultUser(connection, adminPassword, guestPassword), which
	 * creates the users administrator and guest with these two passwords.
	 */
	public void createDefaultUser(IConnection connection, String adminPassword, String guestPassword) throws AgileException {
		// Only the connection is logged; the two passwords are kept out of the logged arguments.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getConnectionMgr().createDefaultUser(connection, adminPassword, guestPassword);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends AgileEntity> T merge(T entity) throws AgileException {
		// Returns the merged copy from the base manager, which can be a different object from the
		// argument.
		fetchLogProvider().logBeginMethod(new Object[] { entity });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getBaseMgr().merge(entity);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int countChildren(ObjGroup parent) throws AgileException {
		// Counts through the execution-unit manager; the group is passed without a reload.
		fetchLogProvider().logBeginMethod(new Object[] { parent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(parent);
			transaction = getConnectionMgr().getTransaction(connection);
			int returnValue = getExecutionUnitMgr().countChildren(parent);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The entities of the class whose property named alias holds the enumeration value given.
	 */
	public <T extends AgileEntity> Collection<T> getObjectsByType(IConnection connection, String alias, AgileEnumeration enumClass, Class<T> classType) throws AgileException {
		// Builds a Hibernate Criteria on the current session directly instead of going through a
		// manager. classType selects the entity, alias names its property, and the enumClass
		// argument is the value that property must equal.
		fetchLogProvider().logBeginMethod(new Object[] { connection, alias, enumClass, classType });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<T> returnValue;
			try {
				// list() runs the query at once, inside the transaction, so the collection
				// returned is already read. A HibernateException from it is rewrapped as
				// AgileDaoException, and the finally rolls back.
				returnValue = currentSession(connection).createCriteria(classType).add(Restrictions.eq(alias, enumClass)).list();
			} catch (HibernateException e) {
				throw new AgileDaoException("An exception was returned by Hibernate in the DAO", e);
			}
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int updateStaticEntry(String name, String value, IConnection connection) throws AgileException {
		// When getTransactionUnlessActive returns null, both the commit and the rollback are
		// skipped. The write is then left to whoever owns the active transaction, for example an
		// expand call, and is committed or rolled back with it.
		fetchLogProvider().logBeginMethod(new Object[] { name, value, connection });
		ITransaction transaction = null;
		try {
			transaction = getTransactionUnlessActive(connection);
			int returnValue = getEntryMgr().updateStaticEntry(name, value, connection);
			// Null here means the transaction belongs to an outer caller, which commits it itself.
			if (transaction != null)
				transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public StaticEntry readStaticEntry(String name, IConnection connection) throws AgileException {
		// Same pattern as updateStaticEntry: within an active transaction it only reads, and the
		// surrounding owner ends the transaction.
		fetchLogProvider().logBeginMethod(new Object[] { name, connection });
		ITransaction transaction = null;
		try {
			transaction = getTransactionUnlessActive(connection);
			StaticEntry returnValue = getEntryMgr().readStaticEntry(name, connection);
			if (transaction != null)
				transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void mergeWorkflow(WorkflowDiff diff, IConnection connection, IProgressMonitor monitor) throws AgileException {
		// The whole diff is applied in one transaction, so any failure rolls back every change of
		// the merge.
		fetchLogProvider().logBeginMethod(new Object[] { diff, connection, monitor });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getTransferMgr().mergeWorkflow(diff, connection, monitor);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void importEHistory(IConnection connection, File importFile, IProgressMonitor monitor) throws AgileException {
		// The monitor is passed on for progress reporting; the connection and file go to the
		// transfer manager unchanged.
		fetchLogProvider().logBeginMethod(new Object[] { connection, importFile, monitor });
		try {
			// no transaction here: CoreDAO.replicateEntities and linkEHistory run their own
			getTransferMgr().importEHistory(connection, importFile, monitor);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Rolls its transaction back: the export cuts the references of the loaded instances, histories
	 * and logs before writing them, and these changes must not reach the repository.
	 */
	public void exportEHistory(IConnection connection, File toFile, Date startTime, Date endTime, IProgressMonitor monitor) throws AgileException {
		// There is no commit in the try block, so the finally rollback runs on success as well as
		// on failure, discarding the changes the export makes.
		fetchLogProvider().logBeginMethod(new Object[] { connection, toFile, startTime, endTime, monitor });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getTransferMgr().exportEHistory(connection, toFile, startTime, endTime, monitor);
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Workflow addAllToWorkflow(IConnection connection, Collection<AgileEntity> ids, IProgressMonitor monitor) throws AgileException {
		// Each entity is reloaded by uuid into a new list, in the order given, so the workflow is
		// built from stored objects. An entity that is no longer stored makes findByUuid throw
		// before the workflow is built.
		fetchLogProvider().logBeginMethod(new Object[] { connection, ids, monitor });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<AgileEntity> stored = new ArrayList<AgileEntity>();
			for (AgileEntity id : ids) {
				stored.add(getBaseMgr().findByUuid(id));
			}
			Workflow returnValue = getTransferMgr().addAllToWorkflow(stored, monitor);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void rerunEvent(ObjEvent objEvent) throws AgileException {
		// The event is reloaded before the rerun, so it starts from the stored event and its
		// current last instance.
		fetchLogProvider().logBeginMethod(new Object[] { objEvent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(objEvent);
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().rerunEvent(getBaseMgr().findByUuid(objEvent));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Permission> getPermissionsByObj(Obj obj) throws AgileException {
		// Only the connection is derived from the object; the object itself is passed on without a
		// reload.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Permission> returnValue = getAuthMgr().getPermissionsByObj(obj);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Permission> getPermissionsByRole(Role role) throws AgileException {
		// Same as the object variant, keyed by role; the role is passed as given.
		fetchLogProvider().logBeginMethod(new Object[] { role });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(role);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Permission> returnValue = getAuthMgr().getPermissionsByRole(role);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjAgent stopAgentAndServicesIfAlreadyStarted(ObjAgent agent) throws AgileException {
		// One transaction around the agent manager's check and stop, so a failure leaves the agent
		// and its services as they were.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent returnValue = getAgentMgr().stopAgentAndServicesIfAlreadyStarted(agent);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void createPersistHourMinutes(IConnection iConnection) throws AgileException {
		// Creates and persists the reporting rows in one transaction of the connection.
		fetchLogProvider().logBeginMethod(new Object[] { iConnection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(iConnection);
			getReportingMgr().createPersistHourMinutes(iConnection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjGroup getTopGroup(ObjInstantiable objInstantiable) throws AgileException {
		// The object is passed to the base manager as given; the top group is read inside the
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { objInstantiable });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(objInstantiable);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjGroup returnValue = getBaseMgr().getTopGroup(objInstantiable);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int countAgentsReservedThreads(IConnection connection) throws AgileException {
		// Sums through the agent manager inside a transaction of the connection.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			int returnValue = getAgentMgr().countAgentsReservedThreads(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<ObjAgent> getDispatcherAgents(IConnection connection) throws AgileDaoException {
		// Its throws clause names only AgileDaoException. stopSystemDispatcher and
		// getSystemDispatcherStatus iterate the same collection.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			Collection<ObjAgent> returnValue = getAgentMgr().getDispatcherAgents(connection);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<StaticEntry> getStaticEntriesWithContext(ObjExecutionUnit context) throws AgileException {
		// The context is passed without a reload; the entries are read inside its repository's
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { context });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(context);
			transaction = getConnectionMgr().getTransaction(connection);
			List<StaticEntry> returnValue = getEntryMgr().getStaticEntriesWithContext(context);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The statuses that the state machine of the object allows after the status given.
	 */
	public List<EnmInstanceStatus> getValidStatuses(ObjInstantiable obj, EnmInstanceStatus status) throws AgileException {
		// Opens no transaction and reloads nothing. Every status known for execution units and for
		// events is tried as the target of a transition from the status given, and those the state
		// manager accepts are kept in candidate order. The LinkedHashSet drops a status that
		// appears in both lists, so each status is tested and returned at most once.
		fetchLogProvider().logBeginMethod(new Object[] { obj, status });
		try {
			Set<EnmInstanceStatus> candidates = new LinkedHashSet<EnmInstanceStatus>();
			candidates.addAll(EnmInstanceStatus.getStatusesForExecutionUnit());
			candidates.addAll(EnmInstanceStatus.getStatusesForEvent());
			List<EnmInstanceStatus> returnValue = new ArrayList<EnmInstanceStatus>();
			for (EnmInstanceStatus candidate : candidates) {
				if (getStateMgr().isTransitionValid(obj, status, candidate)) {
					returnValue.add(candidate);
				}
			}
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<EventInstance> getInstanceEntries(ObjEvent event, Date from, Date to, List<EnmInstanceStatus> statuses, List<ObjAgent> agents, boolean getTimestamp) throws AgileException {
		// The filters go to the instance manager unchanged; getTimestamp is passed straight
		// through.
		fetchLogProvider().logBeginMethod(new Object[] { event, from, to, statuses, agents, getTimestamp });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			List<EventInstance> returnValue = getInstanceMgr().getInstanceEntries(event, from, to, statuses, agents, getTimestamp);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, Date from, Date to, int max, List<EnmInstanceStatus> filter, List<ObjAgent> agents, boolean closed) throws AgileDaoException, AgileNoResultException, AgileException {
		// The same pass-through for execution units, with max and closed handed on unchanged.
		fetchLogProvider().logBeginMethod(new Object[] { unit, from, to, max, filter, agents, closed });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(unit);
			transaction = getConnectionMgr().getTransaction(connection);
			List<ExecutionUnitInstance> returnValue = getInstanceMgr().getInstanceEntries(unit, from, to, max, filter, agents, closed);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Records PAUSED on the running group's last instance; the dispatcher leaves a PAUSED group and
	 * its tasks alone. No transition of the state machines leads to PAUSED, so the history entry is
	 * recorded directly.
	 */
	public void pauseGroup(ObjGroup child) throws AgileException {
		// The check reads the status of the stored group's last instance. For example, a group
		// whose last instance is RUNNING gets a PAUSED history entry on that instance, and the
		// instance is then merged. Any other status throws AgileInvalidOperationException before
		// anything is written.
		fetchLogProvider().logBeginMethod(new Object[] { child });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(child);
			transaction = getConnectionMgr().getTransaction(connection);
			ExecutionUnitInstance instance = getInstanceMgr().getLastInstance(getBaseMgr().findByUuid(child));
			if (!EnmInstanceStatus.RUNNING.equals(instance.retrieveStatus())) {
				throw new AgileInvalidOperationException("Only a running group can be paused: " + child);
			}
			// Written on the same instance that was checked, and the instance itself is merged
			// right after, in the same transaction.
			getHistoryMgr().createAssociateAndPersistHistory(instance, EnmInstanceStatus.PAUSED);
			getInstanceMgr().merge(instance);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Records RUNNING again on the paused group's last instance (a group is paused only while
	 * RUNNING), so that the dispatcher goes on with it.
	 */
	public void resumeGroup(ObjGroup child) throws AgileException {
		// The mirror of pauseGroup: PAUSED is required and RUNNING is recorded. For example,
		// calling it on a RUNNING group throws without writing anything.
		fetchLogProvider().logBeginMethod(new Object[] { child });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(child);
			transaction = getConnectionMgr().getTransaction(connection);
			ExecutionUnitInstance instance = getInstanceMgr().getLastInstance(getBaseMgr().findByUuid(child));
			if (!EnmInstanceStatus.PAUSED.equals(instance.retrieveStatus())) {
				throw new AgileInvalidOperationException("Only a paused group can be resumed: " + child);
			}
			getHistoryMgr().createAssociateAndPersistHistory(instance, EnmInstanceStatus.RUNNING);
			getInstanceMgr().merge(instance);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * True when the group's last instance is RUNNING.
	 */
	public boolean canPauseGroup(ObjGroup group) throws AgileException {
		// getStatusOrNull turns a group without instances into null, which equals neither status,
		// so a new group gives false rather than an exception.
		fetchLogProvider().logBeginMethod(new Object[] { group });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(group);
			transaction = getConnectionMgr().getTransaction(connection);
			boolean returnValue = EnmInstanceStatus.RUNNING.equals(getStatusOrNull(group));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * True when the group's last instance is PAUSED.
	 */
	public boolean canResumeGroup(ObjGroup group) throws AgileException {
		// Same reasoning as canPauseGroup: a group without instances gives false.
		fetchLogProvider().logBeginMethod(new Object[] { group });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(group);
			transaction = getConnectionMgr().getTransaction(connection);
			boolean returnValue = EnmInstanceStatus.PAUSED.equals(getStatusOrNull(group));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ObjTaskDefinition<? extends TaskImplementation>> getTasksWithStatus(IConnection connection, ObjGroup group, EnmInstanceStatus... statuses) throws AgileException {
		// group may be null and is then passed on as null. statuses is the varargs array handed
		// over as it is.
		fetchLogProvider().logBeginMethod(new Object[] { connection, group, statuses });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<ObjTaskDefinition<? extends TaskImplementation>> returnValue = getExecutionUnitMgr().getTasksWithStatus(connection, group == null ? null : getBaseMgr().findByUuid(group), statuses);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The newest instance of the event whose current status is the one given, or null.
	 */
	public EventInstance getLastInstanceForStatus(ObjEvent event, EnmInstanceStatus status) throws AgileException {
		// The manager returns a list; its first element is returned, and an empty list gives null.
		fetchLogProvider().logBeginMethod(new Object[] { event, status });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			List<EventInstance> instances = getInstanceMgr().getLastInstanceForStatus(event, status);
			EventInstance returnValue = instances.isEmpty() ? null : instances.get(0);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int countRecentEventInstances(AbstractAgent agent, Date recentDate) throws AgileException {
		// The date is the lower bound handed to the event manager; the agent is passed as given.
		fetchLogProvider().logBeginMethod(new Object[] { agent, recentDate });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			int returnValue = getEventMgr().countRecentEventInstances(agent, recentDate);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The agent of the object's last instance (null when the instance has none).
	 */
	public ObjAgent getAgentFromLastInstance(ObjInstantiable obj) throws AgileException {
		// Reloads the object, takes its last instance and then that instance's agent, all before
		// the commit.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			// loaded here: the callers use it after the session is closed
			ObjAgent returnValue = ClassUtil.deproxy(getInstanceMgr().getLastInstance(getBaseMgr().findByUuid(obj)).getAgent(), ObjAgent.class);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjEventExecutionUnit> getGeneratedEvents(ObjExecutionUnit unit) throws AgileException {
		// Opens no transaction and passes the unit as the caller holds it.
		fetchLogProvider().logBeginMethod(new Object[] { unit });
		try {
			Set<ObjEventExecutionUnit> returnValue = getExecutionUnitMgr().getGeneratedEvents(unit);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Queues the message for the dispatcher agents of the repository on the agent's UDP sender. The
	 * messaging aspect calls it after the advised method has committed, so it has its own
	 * transaction.
	 */
	public void sendMessageToService(String message, ObjAgent agent, IConnection connection) throws AgileDaoException {
		// The throws clause names only AgileDaoException. The message is queued inside a
		// transaction of the connection given, not of the agent.
		fetchLogProvider().logBeginMethod(new Object[] { message, agent, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getServiceTimerMgr().sendMessageToService(message, agent, connection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Same as sendMessageToService, through a sender bound to no agent.
	 */
	public void sendMessageToServiceAdHoc(String message, IConnection connection) throws AgileDaoException {
		// The same transaction handling as sendMessageToService, with no agent passed to the timer
		// manager.
		fetchLogProvider().logBeginMethod(new Object[] { message, connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			getServiceTimerMgr().sendMessageToServiceAdHoc(message, connection);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The instances of the agent's events (other than logic events) that are ready for evaluation and
	 * are not among the instances given, which the event service is already running.
	 */
	public List<Instance> getEventNonLogicInstancesReadyToExecute(ObjAgent agent, List<Instance> instances) throws AgileException {
		// The filter uses List.contains, that is, equals of Instance. For example, with ready
		// instances A, B and C and the service already running B, the result is A, C in the
		// manager's order.
		fetchLogProvider().logBeginMethod(new Object[] { agent, instances });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Instance> returnValue = new ArrayList<Instance>();
			// the last instances of the agent's events; an event without any is given an INITIALIZED one
			for (Instance instance : getEventMgr().getInstancesForEvents(connection, getEventMgr().getEventsNonLogicReadyForEvaluation(agent))) {
				if (!instances.contains(instance)) {
					returnValue.add(instance);
				}
			}
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The instances of the agent's logic events that are ready for evaluation and are not among the
	 * instances given, which the event service is already running.
	 */
	public List<Instance> getEventLogicInstancesReadyToExecute(ObjAgent agent, List<Instance> instances) throws AgileException {
		// Mirror of the non-logic variant: the same filtering, over the logic events that are
		// ready for evaluation.
		fetchLogProvider().logBeginMethod(new Object[] { agent, instances });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Instance> returnValue = new ArrayList<Instance>();
			// the last instances of the agent's events; an event without any is given an INITIALIZED one
			for (Instance instance : getEventMgr().getInstancesForEvents(connection, getEventMgr().getEventsLogicReadyForEvaluation(agent))) {
				if (!instances.contains(instance)) {
					returnValue.add(instance);
				}
			}
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The dispatcher service of the agent, as stored.
	 */
	public ObjServiceDispatcher getServiceDispatcher(ObjAgent agent) throws AgileException {
		// The agent is initialised through the agent manager, so the dispatcher service read is
		// the stored one.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjServiceDispatcher returnValue = getAgentMgr().initialize(agent).getServiceDispatcher();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(InstanceProperties properties) throws AgileException {
		// The properties decide the repository, and the instance manager persists them inside its
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { properties });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(properties);
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().persist(properties);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public InstanceProperties getInstanceProperties(Instance instance) throws AgileException {
		// The instance is passed without a reload; the properties are read inside its repository's
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			InstanceProperties returnValue = getInstanceMgr().getInstanceProperties(instance);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Entry> loadEntriesOfEntityAndItsAncestors(Obj obj) throws AgileException {
		// The object is reloaded, so the ancestor chain walked is the stored one rather than the
		// caller's copy.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			List<Entry> returnValue = getEntryMgr().loadEntriesOfEntityAndItsAncestors(getBaseMgr().findByUuid(obj));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Instance getLastInstance(ObjInstantiable obj) throws AgileException {
		// Reloads the object before asking for its last instance.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			Instance returnValue = getInstanceMgr().getLastInstance(getBaseMgr().findByUuid(obj));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Writes the version into the Info of the repository.
	 */
	public void updateAwfVersion(IConnection connection, String version) throws AgileException, AgileDaoException {
		// Every Info of the repository gets the version and is merged. With no Info at all,
		// nothing is written and the commit still succeeds.
		fetchLogProvider().logBeginMethod(new Object[] { connection, version });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			for (Info info : getBaseMgr().findByClass(connection, Info.class)) {
				info.setAwfVersion(version);
				getBaseMgr().merge(info);
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Deletes the licence keys of the repository that no longer pass KeyUtil.validateExpiredKey
	 * (expired, or not a valid key).
	 */
	public void removeExpiredLicenseKeys(IConnection connection) throws AgileException {
		// A key is deleted only when validateExpiredKey throws AgileLicenseException. For example,
		// with key A valid and key B expired, only B is deleted. Any other exception ends the
		// loop, and the rollback keeps every key.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			for (Key key : getBaseMgr().findByClass(connection, Key.class)) {
				try {
					KeyUtil.validateExpiredKey(key);
				} catch (AgileLicenseException e) {
					getBaseMgr().delete(key);
				}
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ExecutionUnitInstance> getLastInstancesOfGroups(IConnection connection, List<ObjInstantiable> appDefItems, int max, List<EnmInstanceStatus> filter) throws AgileException {
		// The list, max and filter go to the instance manager unchanged.
		fetchLogProvider().logBeginMethod(new Object[] { connection, appDefItems, max, filter });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<ExecutionUnitInstance> returnValue = getInstanceMgr().getLastInstancesOfGroups(connection, appDefItems, max, filter);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ExecutionUnitInstance> getLastInstancesOfTasks(IConnection connection, List<ObjInstantiable> appDefItems, int max, List<EnmInstanceStatus> filter, List<ObjAgent> agents) throws AgileException {
		// Same as the group variant, with an extra agent filter passed through.
		fetchLogProvider().logBeginMethod(new Object[] { connection, appDefItems, max, filter, agents });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<ExecutionUnitInstance> returnValue = getInstanceMgr().getLastInstancesOfTasks(connection, appDefItems, max, filter, agents);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ObjGroup> getTopGroups(IConnection connection) throws AgileException {
		// Copied into an ArrayList, so the caller gets a List whatever collection type the manager
		// returned.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			List<ObjGroup> returnValue = new ArrayList<ObjGroup>(getExecutionUnitMgr().getAllTopGroups(connection));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * In milliseconds; -1 when it cannot be told.
	 */
	public long getWaitTime(ExecutionUnitInstance unitInstance) throws AgileException {
		// The instance is first brought into the session, and the execution-unit manager then
		// computes the duration from it.
		fetchLogProvider().logBeginMethod(new Object[] { unitInstance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(unitInstance);
			transaction = getConnectionMgr().getTransaction(connection);
			long returnValue = getExecutionUnitMgr().getWaitTime(getInstanceMgr().initialize(unitInstance));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * In milliseconds; -1 when it cannot be told.
	 */
	public long getExecutionTime(ExecutionUnitInstance unitInstance) throws AgileException {
		// Same steps as getWaitTime, asking for the execution duration instead.
		fetchLogProvider().logBeginMethod(new Object[] { unitInstance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(unitInstance);
			transaction = getConnectionMgr().getTransaction(connection);
			long returnValue = getExecutionUnitMgr().getExecutionTime(getInstanceMgr().initialize(unitInstance));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Records the daemon the agent runs as: its address (in daemonHostname), its type and the state
	 * of its UDP port, and returns the merged agent. ObjAgent holds no MAC address, so mac is not
	 * stored.
	 */
	public ObjAgent updateAgentDaemon(ObjAgent agent, String ip, String mac, EnmDaemonType daemonType, EnmAgentUdpPortStatus udpPortStatus) throws AgileException {
		// The three fields are set on the caller's object, which is then merged. The caller's
		// object therefore carries the new values too, and the merged copy is what gets returned.
		fetchLogProvider().logBeginMethod(new Object[] { agent, ip, mac, daemonType, udpPortStatus });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			agent.setDaemonHostname(ip);
			agent.setDaemonType(daemonType);
			agent.setUdpPortStatus(udpPortStatus);
			ObjAgent returnValue = getBaseMgr().merge(agent);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	// -- IBusinessLogicInternal --------------------------------------------------------

	/**
	 * The driver of connections.xml with this name; AgileNoResultException when there is none.
	 */
	public Driver getDriverByName(String name) throws AgileException {
		// A linear search over the drivers: the first one whose name equals the argument wins.
		// name is the receiver of equals, so it must not be null.
		fetchLogProvider().logBeginMethod(new Object[] { name });
		try {
			for (Driver driver : getConnectionMgr().getDrivers()) {
				if (name.equals(driver.getName())) {
					fetchLogProvider().logReturnValue(new Object[] { driver });
					return driver;
				}
			}
			throw new AgileNoResultException("Specified driver is not available: " + name);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addControlOnNotTransactional(ObjAgent agent, ObjEvent controllingEvent) {
		// Unlike addControlOnAndMerge, the objects are neither reloaded nor merged here.
		fetchLogProvider().logBeginMethod(new Object[] { agent, controllingEvent });
		try {
			getAgentMgr().addControlOn(agent, controllingEvent);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addControlOnNotTransactional(AbstractAgent agent, ObjTaskDefinition controllingTask) {
		// The raw ObjTaskDefinition is cast to ObjTaskDefinition<?> to reach the agent manager's
		// generic overload.
		fetchLogProvider().logBeginMethod(new Object[] { agent, controllingTask });
		try {
			getAgentMgr().addControlOn(agent, (ObjTaskDefinition<?>) controllingTask);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addTriggerToNotTransactional(ObjEvent eventTrigger, ObjExecutionUnit triggered) {
		// Compare addTriggerTo, which reloads both sides and merges them inside a transaction.
		fetchLogProvider().logBeginMethod(new Object[] { eventTrigger, triggered });
		try {
			getEventMgr().addTriggerTo(eventTrigger, triggered);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeTriggerToNotTransactional(ObjEvent eventTrigger, ObjExecutionUnit triggered) throws AgileNoResultException {
		// No transaction and no merge. Its throws clause names AgileNoResultException for a link
		// that is not there.
		fetchLogProvider().logBeginMethod(new Object[] { eventTrigger, triggered });
		try {
			getEventMgr().removeTriggerTo(eventTrigger, triggered);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addCalendarNotTransactional(ObjEventTime event, ObjCalendar cal) {
		// Sets the calendar of the time event through the event manager. Nothing is written to the
		// repository here.
		fetchLogProvider().logBeginMethod(new Object[] { event, cal });
		try {
			getEventMgr().setCalendar(event, cal);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Adds the date to the calendar and persists the date, as the calendar manager does for the dates
	 * of a file.
	 */
	public void addDateCalendarTransactional(ObjCalendar calendar, ObjDateCalendar dateCal) throws AgileException {
		// The date is linked to the reloaded calendar and then persisted on its own.
		// addDateCalendarNotTransactional does only the first step, on the caller's calendar.
		fetchLogProvider().logBeginMethod(new Object[] { calendar, dateCal });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(calendar);
			transaction = getConnectionMgr().getTransaction(connection);
			getCalendarMgr().addDateCalendar(getBaseMgr().findByUuid(calendar), dateCal);
			getCalendarMgr().persist(dateCal);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(ObjEvent object) throws AgileException {
		// The event decides the repository, and the event manager persists it within the
		// transaction opened here.
		fetchLogProvider().logBeginMethod(new Object[] { object });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(object);
			transaction = getConnectionMgr().getTransaction(connection);
			getEventMgr().persist(object);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(ObjExecutionUnit object) throws AgileException {
		// The unit decides the repository, and the execution-unit manager persists it within the
		// transaction opened here.
		fetchLogProvider().logBeginMethod(new Object[] { object });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(object);
			transaction = getConnectionMgr().getTransaction(connection);
			getExecutionUnitMgr().persist(object);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Persists the entities in one transaction, that of the first one's connection.
	 */
	public void persist(AgileEntity... object) throws AgileException {
		// An empty array returns before any transaction: transaction is still null, so the finally
		// only logs the end. Otherwise all entities are persisted in the first entity's repository
		// transaction. For example, three entities give three persists and one commit, and a
		// failure on the third rolls back the first two.
		fetchLogProvider().logBeginMethod(new Object[] { object });
		ITransaction transaction = null;
		try {
			if (object.length == 0) {
				return;
			}
			IConnection connection = getConnectionMgr().getConnection(object[0]);
			transaction = getConnectionMgr().getTransaction(connection);
			for (AgileEntity entity : object) {
				getBaseMgr().persist(entity);
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(Obj obj) throws AgileException, AgileDaoException {
		// Goes through the base manager rather than a type-specific one.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			getBaseMgr().persist(obj);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateTimestampAllServices(ObjAgent agent) throws AgileException {
		// One timestamp update per managed service, all committed together.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			for (ObjService service : getAgentMgr().getManagedServices(agent)) {
				getServiceMgr().updateTimestamp(service);
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateTimestampAllAgent(IConnection repository) throws AgileException {
		// Every agent of the repository gets a timestamp update, all under one commit.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			for (ObjAgent agent : getAgentMgr().getAllAgents(repository)) {
				getAgentMgr().updateTimestamp(agent);
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Adds the generated event to the unit in memory; it is saved with the unit
	 * (IExecutionUnitMgr.persist/merge save the generated events).
	 */
	public ObjEventExecutionUnit addGeneratedEvent(ObjExecutionUnit triggerEU, EnmInstanceStatus status) throws AgileException {
		// Opens no transaction; the manager creates the event and attaches it to the unit given.
		fetchLogProvider().logBeginMethod(new Object[] { triggerEU, status });
		try {
			ObjEventExecutionUnit returnValue = getExecutionUnitMgr().addGeneratedEvent(triggerEU, status);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasParent(ObjExecutionUnit eu) throws AgileException {
		// Opens no transaction and reads the unit as given.
		fetchLogProvider().logBeginMethod(new Object[] { eu });
		try {
			boolean returnValue = getExecutionUnitMgr().hasParent(eu);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjGroup getParent(ObjExecutionUnit eu) throws AgileException {
		// Opens no transaction; the parent group comes from the unit as given.
		fetchLogProvider().logBeginMethod(new Object[] { eu });
		try {
			ObjGroup returnValue = getExecutionUnitMgr().getParent(eu);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Looks the entity up by uuid in its repository.
	 */
	public boolean isObjectInRepository(AgileEntity object) throws AgileException {
		// isStored treats AgileNoResultException from the uuid lookup as absence. Any other
		// exception propagates and rolls back.
		fetchLogProvider().logBeginMethod(new Object[] { object });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(object);
			transaction = getConnectionMgr().getTransaction(connection);
			boolean returnValue = isStored(object);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(EventInstance instanceEvent) throws AgileException, AgileDaoException {
		// The instance decides the repository; the instance manager persists it within this
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { instanceEvent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instanceEvent);
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().persist(instanceEvent);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(ExecutionUnitInstance instanceEU) throws AgileException, AgileDaoException {
		// The execution-unit counterpart of the event-instance persist.
		fetchLogProvider().logBeginMethod(new Object[] { instanceEU });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instanceEU);
			transaction = getConnectionMgr().getTransaction(connection);
			getInstanceMgr().persist(instanceEU);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Persists, in a transaction of the repository, each entity that its repository does not hold
	 * yet.
	 */
	public void persist(IConnection repository, AgileEntity[] obj) throws AgileException {
		// Each entity is probed with a uuid lookup first, so one that is already stored is skipped
		// rather than persisted twice. For example, of [A stored, B new], only B is persisted. The
		// transaction is that of repository, not of the entities.
		fetchLogProvider().logBeginMethod(new Object[] { repository, obj });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			for (AgileEntity entity : obj) {
				if (!isStored(entity)) {
					getBaseMgr().persist(entity);
				}
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void persist(ObjLogEntry entry) throws AgileException {
		// The entry decides the repository, and the log manager persists it.
		fetchLogProvider().logBeginMethod(new Object[] { entry });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entry);
			transaction = getConnectionMgr().getTransaction(connection);
			getLogMgr().persist(entry);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The dates of the calendar as stored.
	 */
	public Set<ObjDateCalendar> getDatesCalendar(ObjCalendar cal) throws AgileException {
		// The calendar is initialised first, and its dates are then read from the loaded copy.
		fetchLogProvider().logBeginMethod(new Object[] { cal });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(cal);
			transaction = getConnectionMgr().getTransaction(connection);
			Set<ObjDateCalendar> returnValue = getCalendarMgr().getDatesCalendar(getBaseMgr().initialize(cal));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteEvent(ObjEvent event) throws AgileException {
		// The event is reloaded, and the event manager deletes the stored object.
		fetchLogProvider().logBeginMethod(new Object[] { event });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			getEventMgr().deleteEvent(getBaseMgr().findByUuid(event));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteObj(Obj object) throws AgileException {
		// Goes straight to the base manager. The type-specific unlinking that delete applies is
		// not done here.
		fetchLogProvider().logBeginMethod(new Object[] { object });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(object);
			transaction = getConnectionMgr().getTransaction(connection);
			getBaseMgr().delete(getBaseMgr().findByUuid(object));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
		// The unit is reloaded, and the execution-unit manager deletes the stored object.
		fetchLogProvider().logBeginMethod(new Object[] { executionUnit });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(executionUnit);
			transaction = getConnectionMgr().getTransaction(connection);
			getExecutionUnitMgr().deleteExecutionUnit(getBaseMgr().findByUuid(executionUnit));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteGroup(ObjGroup group, boolean deleteEverything) throws AgileException {
		// deleteEverything is passed on, whereas delete always passes false for a group.
		fetchLogProvider().logBeginMethod(new Object[] { group, deleteEverything });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(group);
			transaction = getConnectionMgr().getTransaction(connection);
			getExecutionUnitMgr().deleteGroup(getBaseMgr().findByUuid(group), deleteEverything);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteCluster(ObjAgentCluster cluster, boolean deleteEverything) throws AgileException {
		// deleteEverything is passed on, whereas delete always passes false for a cluster.
		fetchLogProvider().logBeginMethod(new Object[] { cluster, deleteEverything });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(cluster);
			transaction = getConnectionMgr().getTransaction(connection);
			getAgentMgr().deleteCluster(getBaseMgr().findByUuid(cluster), deleteEverything);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteAgent(ObjAgent agent) throws AgileException {
		// The agent is reloaded before the agent manager deletes it.
		fetchLogProvider().logBeginMethod(new Object[] { agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			getAgentMgr().deleteAgent(getBaseMgr().findByUuid(agent));
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Merges the entities in one transaction, that of the first one's connection, and returns the
	 * merged copies in argument order.
	 */
	public <T extends AgileEntity> List<T> merge(T... entities) throws AgileException {
		// An empty array returns an empty list without opening a transaction. Otherwise the merged
		// copies are collected in argument order, so merge(a, b) returns the merged a followed by
		// the merged b. All merges run in the transaction of the first entity's repository.
		fetchLogProvider().logBeginMethod(new Object[] { entities });
		ITransaction transaction = null;
		try {
			List<T> returnValue = new ArrayList<T>();
			if (entities.length > 0) {
				IConnection connection = getConnectionMgr().getConnection(entities[0]);
				transaction = getConnectionMgr().getTransaction(connection);
				for (T entity : entities) {
					returnValue.add(getBaseMgr().merge(entity));
				}
				transaction.commitTransaction();
			}
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeControlOnNotTransactional(ObjAgent controlledAgent, ObjTaskDefinition controllingTask) throws AgileException {
		// The raw task is cast to ObjTaskDefinition<?>; nothing is reloaded or merged.
		fetchLogProvider().logBeginMethod(new Object[] { controlledAgent, controllingTask });
		try {
			getAgentMgr().removeControlOn(controlledAgent, (ObjTaskDefinition<?>) controllingTask);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeControlOnNotTransactional(ObjAgent controlledAgent, ObjEvent controllingEvent) throws AgileException {
		// Nothing is reloaded or merged; the event overload of the agent manager is called
		// directly.
		fetchLogProvider().logBeginMethod(new Object[] { controlledAgent, controllingEvent });
		try {
			getAgentMgr().removeControlOn(controlledAgent, controllingEvent);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<History> getHistory(ObjInstantiable logicObj, int numberOfResults) throws AgileException {
		// The object is handed to the history manager as given, with numberOfResults unchanged.
		fetchLogProvider().logBeginMethod(new Object[] { logicObj, numberOfResults });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(logicObj);
			transaction = getConnectionMgr().getTransaction(connection);
			List<History> returnValue = getHistoryMgr().getHistoryEntries(logicObj, numberOfResults);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<ObjGroup> getAllObjectsObjGroup(IConnection repository) throws AgileException {
		// Reads every group of the repository, not only the top groups that getTopGroups returns.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			Collection<ObjGroup> returnValue = getExecutionUnitMgr().getAllGroups(repository);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRunning(ObjExecutionUnit obj) throws AgileException {
		// The unit is reloaded, so the check reads its stored last instance.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			boolean returnValue = getInstanceMgr().isRunning(getBaseMgr().findByUuid(obj));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDispatched(ObjExecutionUnit obj) throws AgileException {
		// Same reload as isRunning, asking the instance manager whether the unit is dispatched
		// instead.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			boolean returnValue = getInstanceMgr().isDispatched(getBaseMgr().findByUuid(obj));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Removes every control link between the agents and clusters of the repository and the events
	 * and tasks they manage.
	 */
	public void removeControlOnAllObjectsWithAgents(IConnection repository) throws AgileException {
		// Agents and clusters are gathered into one list of AbstractAgent. For each, managed
		// events are unlinked on the agent directly and managed tasks through the agent manager,
		// each released object is merged, and finally the agent itself is merged, all in one
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			List<AbstractAgent> agents = new ArrayList<AbstractAgent>();
			agents.addAll(getAgentMgr().getAllAgents(repository));
			agents.addAll(getAgentMgr().getAllClusters(repository));
			for (AbstractAgent agent : agents) {
				// copies: the removals change the agent's own sets
				for (ObjEvent event : new ArrayList<ObjEvent>(getAgentMgr().getManagedEvents(agent))) {
					// Events are removed on the agent object itself; removeControlOn is used here
					// only for tasks.
					agent.removeManagedEvent(event);
					getBaseMgr().merge(event);
				}
				for (ObjTaskDefinition<?> task : new ArrayList<ObjTaskDefinition<?>>(getAgentMgr().getManagedExecutionUnits(agent))) {
					getAgentMgr().removeControlOn(agent, task);
					getBaseMgr().merge(task);
				}
				// Merged after its events and tasks, so the agent's reduced sets are stored in the
				// same commit.
				getBaseMgr().merge(agent);
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addControlOnAndMerge(AbstractAgent controlledAgent, ObjEvent controllingEvent) throws AgileException {
		// Reloads both objects and reassigns the parameters to the stored copies, so the link is
		// made between stored objects. The event is then merged before the agent.
		fetchLogProvider().logBeginMethod(new Object[] { controlledAgent, controllingEvent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(controlledAgent);
			transaction = getConnectionMgr().getTransaction(connection);
			// From here on the parameters refer to the stored copies, not to the caller's objects.
			controlledAgent = getBaseMgr().findByUuid(controlledAgent);
			controllingEvent = getBaseMgr().findByUuid(controllingEvent);
			getAgentMgr().addControlOn(controlledAgent, controllingEvent);
			getBaseMgr().merge(controllingEvent);
			getBaseMgr().merge(controlledAgent);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addControlOnAndMerge(AbstractAgent controlledAgent, ObjTaskDefinition controllingTask) throws AgileException {
		// Same steps as the event variant. The raw task is cast to ObjTaskDefinition<?> for the
		// agent manager.
		fetchLogProvider().logBeginMethod(new Object[] { controlledAgent, controllingTask });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(controlledAgent);
			transaction = getConnectionMgr().getTransaction(connection);
			controlledAgent = getBaseMgr().findByUuid(controlledAgent);
			controllingTask = getBaseMgr().findByUuid(controllingTask);
			getAgentMgr().addControlOn(controlledAgent, (ObjTaskDefinition<?>) controllingTask);
			getBaseMgr().merge(controllingTask);
			getBaseMgr().merge(controlledAgent);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<Obj> findAllWorkflowObjects(IConnection repository) throws AgileException {
		// Reads every workflow object of the repository in one transaction.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			Set<Obj> returnValue = getTransferMgr().findAllWorkflowObjects(repository);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ExecutionUnitInstance getLastInstance(ObjExecutionUnit triggered) throws AgileException {
		// Reloads the unit and returns its last instance, typed as an ExecutionUnitInstance.
		fetchLogProvider().logBeginMethod(new Object[] { triggered });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(triggered);
			transaction = getConnectionMgr().getTransaction(connection);
			ExecutionUnitInstance returnValue = getInstanceMgr().getLastInstance(getBaseMgr().findByUuid(triggered));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The object of this name; AgileNoResultException when there is none.
	 */
	public <T extends Obj> T findUniqueByName(String name, IConnection repository) throws AgileException {
		// Searches every Obj type at once and casts the match, unchecked, to the caller's T. Two
		// objects of different types that share a name fail the assertion, where the class-bound
		// overload below would tell them apart.
		fetchLogProvider().logBeginMethod(new Object[] { name, repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			List<Obj> objs = getBaseMgr().findByName(name, Obj.class, repository);
			Assert.isTrue(objs.size() <= 1, "More than one object is named " + name);
			T returnValue = (T) objs.get(0);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The object of the class with this name; AgileNoResultException when there is none.
	 */
	public <T extends Obj> T findUniqueByName(String name, Class<T> clazz, IConnection repository) throws AgileException {
		// Restricted to clazz, so the name only has to be unique within that class.
		fetchLogProvider().logBeginMethod(new Object[] { name, clazz, repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			List<T> objs = getBaseMgr().findByName(name, clazz, repository);
			Assert.isTrue(objs.size() <= 1, "More than one object of " + clazz.getName() + " is named " + name);
			T returnValue = objs.get(0);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The stored entity of the class with this uuid; AgileNoResultException when there is none. The
	 * class must be concrete.
	 */
	public <T extends AgileEntity> T load(String uuid, Class<T> clazz, IConnection repository) throws AgileException {
		// Builds a throwaway instance of clazz through its no-argument constructor, only to carry
		// the uuid and repository into findByUuid. The stored entity returned is a different
		// object. Both reflection failures are wrapped in AgileException naming the class.
		fetchLogProvider().logBeginMethod(new Object[] { uuid, clazz, repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			T entity;
			try {
				entity = clazz.newInstance();
			} catch (InstantiationException e) {
				throw new AgileException("Could not instantiate: " + clazz, e);
			} catch (IllegalAccessException e) {
				throw new AgileException("Could not instantiate: " + clazz, e);
			}
			entity.setUuid(uuid);
			entity.setRepository(repository);
			T returnValue = getBaseMgr().findByUuid(entity);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addTriggerTo(ObjEvent eventTrigger, ObjExecutionUnit triggered) throws AgileException {
		// Uses the event's repository. Both sides are reloaded, the link is added, and then the
		// triggered unit is merged before the event.
		fetchLogProvider().logBeginMethod(new Object[] { eventTrigger, triggered });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(eventTrigger);
			transaction = getConnectionMgr().getTransaction(connection);
			eventTrigger = getBaseMgr().findByUuid(eventTrigger);
			triggered = getBaseMgr().findByUuid(triggered);
			getEventMgr().addTriggerTo(eventTrigger, triggered);
			getBaseMgr().merge(triggered);
			getBaseMgr().merge(eventTrigger);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<History> getHistoryEntries(Instance instance, int numberOfResults) throws AgileException {
		// The instance is handed over as given, with the result count unchanged.
		fetchLogProvider().logBeginMethod(new Object[] { instance, numberOfResults });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			List<History> returnValue = getHistoryMgr().getHistoryEntries(instance, numberOfResults);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addParticipantNotTransactional(ObjEventLogic eventLogic, ObjEvent... participants) throws AgileException {
		// Adds each participant to the logic event in argument order, and an empty varargs call
		// does nothing. Nothing is reloaded or merged.
		fetchLogProvider().logBeginMethod(new Object[] { eventLogic, participants });
		try {
			for (ObjEvent participant : participants) {
				getEventMgr().addParticipation(participant, eventLogic);
			}
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjEvent getTrigger(ObjExecutionUnit triggered) throws AgileException {
		// Opens no transaction; asks the execution-unit manager's getTriggerBy for the unit as
		// given.
		fetchLogProvider().logBeginMethod(new Object[] { triggered });
		try {
			ObjEvent returnValue = getExecutionUnitMgr().getTriggerBy(triggered);
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeParticipant(ObjEvent participant, ObjEventLogic eventLogic) throws AgileException {
		// Uses the logic event's repository. Both objects are reloaded and both merged, the logic
		// event first.
		fetchLogProvider().logBeginMethod(new Object[] { participant, eventLogic });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(eventLogic);
			transaction = getConnectionMgr().getTransaction(connection);
			participant = getBaseMgr().findByUuid(participant);
			eventLogic = getBaseMgr().findByUuid(eventLogic);
			getEventMgr().removeParticipation(participant, eventLogic);
			getBaseMgr().merge(eventLogic);
			getBaseMgr().merge(participant);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addParticipant(ObjEvent participant, ObjEventLogic eventLogic) throws AgileException {
		// The mirror of removeParticipant, adding the participation instead.
		fetchLogProvider().logBeginMethod(new Object[] { participant, eventLogic });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(eventLogic);
			transaction = getConnectionMgr().getTransaction(connection);
			participant = getBaseMgr().findByUuid(participant);
			eventLogic = getBaseMgr().findByUuid(eventLogic);
			getEventMgr().addParticipation(participant, eventLogic);
			getBaseMgr().merge(eventLogic);
			getBaseMgr().merge(participant);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends Instance> T initialize(T obj) throws AgileException {
		// The instance manager returns the stored instance; use the returned object rather than
		// the argument.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getInstanceMgr().initialize(obj);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The instance as stored, with its own and its definition's references loaded, and those nested
	 * below them.
	 */
	public <T extends Instance> T initializeAll(T obj) throws AgileException {
		// The instance manager first returns the stored instance, and the base manager then walks
		// the graph below it. The one-element set is needed because initializeAll takes a
		// collection.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getInstanceMgr().initialize(obj);
			getBaseMgr().initializeAll(Collections.singleton(returnValue));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The object as stored, with its references and those nested below them loaded.
	 */
	public <T extends Obj> T initializeAll(T obj) throws AgileException {
		// The same two steps as for an instance, except that the base manager's initialize fetches
		// the stored object.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getBaseMgr().initialize(obj);
			getBaseMgr().initializeAll(Collections.singleton(returnValue));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The entity as stored, fully loaded.
	 */
	public <T extends AgileEntity> T initializeForTest(T entity) throws AgileException {
		// The same steps as initializeAll for an Obj, but accepting any AgileEntity.
		fetchLogProvider().logBeginMethod(new Object[] { entity });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(entity);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getBaseMgr().initialize(entity);
			getBaseMgr().initializeAll(Collections.singleton(returnValue));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public EventInstance getLastInstance(ObjEvent objEvent) throws AgileException {
		// Reloads the event and returns its last instance, typed as an EventInstance.
		fetchLogProvider().logBeginMethod(new Object[] { objEvent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(objEvent);
			transaction = getConnectionMgr().getTransaction(connection);
			EventInstance returnValue = getInstanceMgr().getLastInstance(getBaseMgr().findByUuid(objEvent));
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<EventInstance> getParticipantsInstances(EventInstance event) throws AgileException {
		// The event instance is initialised, and its participants set is read before the commit.
		fetchLogProvider().logBeginMethod(new Object[] { event });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(event);
			transaction = getConnectionMgr().getTransaction(connection);
			Set<EventInstance> returnValue = getInstanceMgr().initialize(event).getParticipants();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends AgileEntity> T findByUuid(T obj) throws AgileException {
		// The public form of the uuid reload that the other methods do internally, wrapped in its
		// own transaction.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getBaseMgr().findByUuid(obj);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjLogEntry> findLogEntriesByObjReference(Obj obj) throws AgileException {
		// The object is passed as given; the entries are read inside its repository's transaction.
		fetchLogProvider().logBeginMethod(new Object[] { obj });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(obj);
			transaction = getConnectionMgr().getTransaction(connection);
			Set<ObjLogEntry> returnValue = getLogMgr().findByObjReference(obj);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<ObjLogEntry> findLogEntriesByInstanceReference(Instance instance) throws AgileNoResultException, AgileException {
		// The instance is passed as given; the entries are read inside its repository's
		// transaction.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			Set<ObjLogEntry> returnValue = getLogMgr().findByInstanceReference(instance);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeControlOnAndMerge(AbstractAgent controlledAgent, ObjTaskDefinition controllingTask) throws AgileException {
		// The reverse of addControlOnAndMerge for tasks: reload both, unlink, merge the task and
		// then the agent.
		fetchLogProvider().logBeginMethod(new Object[] { controlledAgent, controllingTask });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(controlledAgent);
			transaction = getConnectionMgr().getTransaction(connection);
			controlledAgent = getBaseMgr().findByUuid(controlledAgent);
			controllingTask = getBaseMgr().findByUuid(controllingTask);
			getAgentMgr().removeControlOn(controlledAgent, (ObjTaskDefinition<?>) controllingTask);
			getBaseMgr().merge(controllingTask);
			getBaseMgr().merge(controlledAgent);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addAgentToCluster(ObjAgent agent, ObjAgentCluster cluster) throws AgileException {
		// Uses the cluster's repository. The link is made on the cluster object, and then the
		// agent is merged before the cluster.
		fetchLogProvider().logBeginMethod(new Object[] { agent, cluster });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(cluster);
			transaction = getConnectionMgr().getTransaction(connection);
			agent = getBaseMgr().findByUuid(agent);
			cluster = getBaseMgr().findByUuid(cluster);
			cluster.addAgent(agent);
			getBaseMgr().merge(agent);
			getBaseMgr().merge(cluster);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAgentFromCluster(ObjAgent agent, ObjAgentCluster cluster) throws AgileException {
		// The mirror of addAgentToCluster, unlinking through the cluster instead.
		fetchLogProvider().logBeginMethod(new Object[] { agent, cluster });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(cluster);
			transaction = getConnectionMgr().getTransaction(connection);
			agent = getBaseMgr().findByUuid(agent);
			cluster = getBaseMgr().findByUuid(cluster);
			cluster.removeAgent(agent);
			getBaseMgr().merge(agent);
			getBaseMgr().merge(cluster);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addDateCalendarNotTransactional(ObjCalendar calendar, ObjDateCalendar dateCal) {
		// Only the in-memory link through the calendar manager; the date is neither persisted nor
		// is the calendar merged.
		fetchLogProvider().logBeginMethod(new Object[] { calendar, dateCal });
		try {
			getCalendarMgr().addDateCalendar(calendar, dateCal);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection getObjectsOfClass(IConnection repository, Class clazz) throws AgileException {
		// The raw-typed twin of findByClass.
		fetchLogProvider().logBeginMethod(new Object[] { repository, clazz });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			Collection returnValue = getBaseMgr().findByClass(repository, clazz);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The event service of the agent, as stored.
	 */
	public ObjServiceEvent getServiceEvent(ObjAgent remoteAgent) throws AgileException {
		// The agent is initialised through the agent manager, so the event service read is the
		// stored one.
		fetchLogProvider().logBeginMethod(new Object[] { remoteAgent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(remoteAgent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjServiceEvent returnValue = getAgentMgr().initialize(remoteAgent).getServiceEvent();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The execution service of the agent, as stored.
	 */
	public ObjServiceExecution getServiceExecution(ObjAgent remoteAgent) throws AgileException {
		// The agent is initialised first, so the execution service comes from the stored agent.
		fetchLogProvider().logBeginMethod(new Object[] { remoteAgent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(remoteAgent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjServiceExecution returnValue = getAgentMgr().initialize(remoteAgent).getServiceExecution();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjService getService(ObjAgent agent, Class<?> serviceType) throws AgileException {
		// Every managed service is tested with Class.isInstance, so a supertype or interface
		// matches too. When several match, the last one in iteration order is kept, and no match
		// gives null. For example, serviceType ObjService matches every service.
		fetchLogProvider().logBeginMethod(new Object[] { agent, serviceType });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(agent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjService returnValue = null;
			for (ObjService service : getAgentMgr().getManagedServices(getAgentMgr().initialize(agent))) {
				if (serviceType.isInstance(service)) {
					returnValue = service;
				}
			}
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Unzips the archive (its single root folder "archive", as TransferMgr lays it out) and imports
	 * the instances, histories and logs of its ehistory_ files from baseDir (the root when null). With
	 * erroneus set, import errors are logged and what could be imported is committed. overwrite is
	 * not used: the history import replicates the entries as they are.
	 */
	public void importArchive(String filename, String baseDir, IConnection connection, boolean overwrite, boolean erroneus, IProgressMonitor monitor) throws AgileException {
		// With the errors flag unset, an AgileImportExportException is rethrown unchanged after
		// the archive has been unzipped.
		fetchLogProvider().logBeginMethod(new Object[] { filename, baseDir, connection, overwrite, erroneus, monitor });
		try {
			// no transaction here: CoreDAO.replicateEntities and linkEHistory run their own
			File archive = TransferMgr.unzipArchive(filename);
			// The archive is unzipped by the static TransferMgr.unzipArchive, not by the injected
			// transfer manager. A null baseDir means the unzipped root is searched; otherwise
			// baseDir is resolved as a subfolder of it, for example part1 gives the part1 folder
			// inside the archive.
			File root = baseDir == null ? archive : new File(archive, baseDir);
			try {
				getTransferMgr().importEHistory(connection, root, monitor);
			} catch (AgileImportExportException e) {
				// with erroneus set, what could be imported is kept and the errors are only logged
				if (!erroneus) {
					throw e;
				}
				fetchLogProvider().logError(e);
			}
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Creates the storage and, in its own transaction, the Base Calendar that
	 * checkBaseCalendarExists requires.
	 */
	public void createEmptyRepository(IConnection repository) throws AgileException {
		// createBaseRepository runs with no transaction here, and createAndPersistBaseCalendar
		// then opens and commits its own. If the calendar step throws, the created storage
		// remains.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		try {
			getConnectionMgr().createBaseRepository(repository);
			createAndPersistBaseCalendar(repository);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Drops the storage, creates it again and fills in its initial data. initRepositoryData opens
	 * its own transaction, so none is opened here.
	 */
	public void resetDatabase(IConnection connection) throws AgileException {
		// A single call to the connection manager does the drop, the create and the fill.
		fetchLogProvider().logBeginMethod(new Object[] { connection });
		try {
			getConnectionMgr().createInitializedRepository(connection);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The instance as stored, with its agent, its history entry and its definition loaded.
	 */
	public <T extends Instance> T initializeForExecution(T instance) throws AgileException {
		// The same body as initialize for an Instance: how deep the loading goes is whatever the
		// instance manager's initialize provides.
		fetchLogProvider().logBeginMethod(new Object[] { instance });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(instance);
			transaction = getConnectionMgr().getTransaction(connection);
			T returnValue = getInstanceMgr().initialize(instance);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Stops the started dispatcher service of the repository.
	 */
	public void stopSystemDispatcher(IConnection repository) throws AgileException {
		// Each dispatcher agent's service is checked, and only those that are STARTED are stopped.
		// For example, of two dispatchers, one STARTED and one STOPPED, only the first is touched.
		// All stops share one commit.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			for (ObjAgent agent : getAgentMgr().getDispatcherAgents(repository)) {
				ObjServiceDispatcher dispatcher = agent.getServiceDispatcher();
				if (EnmServiceStatus.STARTED.equals(dispatcher.getStatus())) {
					getServiceMgr().stopService(dispatcher);
				}
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Runs one dispatch cycle for each dispatcher agent of the repository, each through
	 * {@link #dispatch(ObjAgent)} and so in its own transaction and with its messages.
	 */
	public void stepDispatch(IConnection repository) throws AgileException {
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		try {
			// readDispatcherAgents commits before the loop, so no transaction is open when each
			// dispatch opens its own. A failing cycle throws out of the loop, while the cycles
			// already run stay committed.
			for (ObjAgent dispatcher : readDispatcherAgents(repository)) {
				dispatch(dispatcher);
			}
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * STARTED when a dispatcher service of the repository is started, otherwise the status of the
	 * dispatcher service (STOPPED when there is none).
	 */
	public EnmServiceStatus getSystemDispatcherStatus(IConnection repository) throws AgileException {
		// Starts at STOPPED. A STARTED dispatcher ends the loop at once; otherwise the last
		// non-null status seen wins. For example, statuses STOPPED, null, X give X, statuses
		// STOPPED, STARTED give STARTED, and no dispatcher at all gives STOPPED.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			EnmServiceStatus returnValue = EnmServiceStatus.STOPPED;
			for (ObjAgent agent : getAgentMgr().getDispatcherAgents(repository)) {
				EnmServiceStatus status = agent.getServiceDispatcher().getStatus();
				if (EnmServiceStatus.STARTED.equals(status)) {
					returnValue = status;
					break;
				}
				if (status != null) {
					returnValue = status;
				}
			}
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public <T extends AgileEntity> T visit(T entity, IVisitor visitor) throws AgileException {
		// No transaction: the visitor is applied to the caller's object directly, and that same
		// object is returned.
		fetchLogProvider().logBeginMethod(new Object[] { entity, visitor });
		try {
			entity.accept(visitor);
			T returnValue = entity;
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Dispatches the task on the agent given, as the dispatcher does once it has chosen an agent: an
	 * INITIALIZED task goes READY first, then its last instance gets the agent and the task goes
	 * DISPATCHED.
	 */
	public void dispatchTaskOnAgent(ObjTaskDefinition taskDefinition, ObjAgent agent) throws AgileException {
		// The task is reloaded and the parameter reassigned to the stored copy. For example, an
		// INITIALIZED task gets READY and then DISPATCHED recorded, while a task already READY
		// gets only DISPATCHED.
		fetchLogProvider().logBeginMethod(new Object[] { taskDefinition, agent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(taskDefinition);
			transaction = getConnectionMgr().getTransaction(connection);
			taskDefinition = getBaseMgr().findByUuid(taskDefinition);
			if (EnmInstanceStatus.INITIALIZED.equals(taskDefinition.getLastInstanceRef().retrieveStatus())) {
				getInstanceMgr().updateUnitStatus(taskDefinition, EnmInstanceStatus.READY, 0);
			}
			// The agent is set on the last instance before the DISPATCHED update, so the instance
			// already names the agent when that status is recorded. The agent object is the
			// caller's, not a reloaded one.
			taskDefinition.getLastInstanceRef().setAgent(agent);
			getInstanceMgr().updateUnitStatus(taskDefinition, EnmInstanceStatus.DISPATCHED, 0);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Gives each time event of the repository a new INITIALIZED instance, from which its fire dates
	 * are computed again.
	 */
	public void resetEventTimers(IConnection repository) throws AgileException {
		// The anonymous visitor overrides only visitEventTime, so only time events are
		// re-initialised, each with 0 passed as the second argument.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			for (ObjEvent event : getEventMgr().getAllEvents(repository)) {
				event.accept(new Visitor() {
					@Override
					public void visitEventTime(ObjEventTime eventTime) throws AgileException {
						getInstanceMgr().initializeEvent(eventTime, 0);
					}
				});
			}
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Workflow loadFullWorkflow(IConnection repository) throws AgileException {
		// Loads the whole workflow of the repository inside one transaction.
		fetchLogProvider().logBeginMethod(new Object[] { repository });
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			Workflow returnValue = getTransferMgr().loadFullWorkflow(repository);
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The report service of the agent, as stored.
	 */
	public ObjServiceReport getServiceReport(ObjAgent objAgent) throws AgileException {
		// The agent is initialised first, so the report service comes from the stored agent.
		fetchLogProvider().logBeginMethod(new Object[] { objAgent });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(objAgent);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjServiceReport returnValue = getAgentMgr().initialize(objAgent).getServiceReport();
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	// -- Not in the interfaces --------------------------------------------------------

	/**
	 * Forces the execution of the unit (method is IExecutionUnitMgr.FORCE_SINGLE_TASK or
	 * FORCE_CASCADE_TASK) in one transaction, so that a failure undoes the forced executions already
	 * recorded. The messaging aspect names this method: once it has returned, the dispatcher of the
	 * unit's repository is told.
	 */
	public void forceExecutionUnit(ObjExecutionUnit unit, String method) throws AgileException {
		// The string selects single or cascade forcing and is passed on unchecked. The unit is
		// reloaded by uuid inside the transaction.
		fetchLogProvider().logBeginMethod(new Object[] { unit, method });
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(unit);
			transaction = getConnectionMgr().getTransaction(connection);
			getExecutionUnitMgr().forceExecutionUnitExecution(getBaseMgr().findByUuid(unit), method);
			transaction.commitTransaction();
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}

	// -- Helpers (no transaction of their own unless said) ---------------------------------------

	/**
	 * Deletes through the manager of the object's type. Runs in the caller's transaction.
	 */
	private void deleteByType(Obj obj) throws AgileException {
		// One override per type picks the manager. An object of none of these types reaches
		// visitObj, which deletes it through the base manager.
		obj.accept(new Visitor() {
			@Override
			public void visitEvent(ObjEvent event) throws AgileException {
				getEventMgr().deleteEvent(event);
			}

			@Override
			public void visitTask(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
				getExecutionUnitMgr().deleteExecutionUnit(task);
			}

			@Override
			public void visitGroup(ObjGroup group) throws AgileException {
				getExecutionUnitMgr().deleteGroup(group, false);
			}

			@Override
			public void visitAgent(ObjAgent agent) throws AgileException {
				getAgentMgr().deleteAgent(agent);
			}

			@Override
			public void visitCluster(ObjAgentCluster cluster) throws AgileException {
				getAgentMgr().deleteCluster(cluster, false);
			}

			@Override
			public void visitUser(User user) throws AgileException {
				// the role-user rows belong to the roles: the user leaves them first
				for (Role role : new ArrayList<Role>(user.getRoles())) {
					// Iterates over a copy of the user's roles, so the loop does not depend on
					// whether removeUser also changes that set.
					role.removeUser(user);
				}
				getBaseMgr().delete(user);
			}

			@Override
			public void visitObj(Obj other) throws AgileException {
				getBaseMgr().delete(other);
			}
		});
	}

	/**
	 * Whether the entity's repository holds an entity of its class and uuid. Runs in the caller's
	 * transaction.
	 */
	private boolean isStored(AgileEntity entity) throws AgileException {
		// Only AgileNoResultException means absent. Any other exception from findByUuid propagates
		// into the caller's transaction, which then rolls back.
		try {
			getBaseMgr().findByUuid(entity);
			return true;
		} catch (AgileNoResultException e) {
			return false;
		}
	}

	/**
	 * The status of the unit's last instance, or null when it has none. Runs in the caller's
	 * transaction.
	 */
	private EnmInstanceStatus getStatusOrNull(ObjExecutionUnit unit) throws AgileException {
		// Catches AgileNoResultException from either the reload or the status read, so a unit that
		// is no longer stored also gives null.
		try {
			return getInstanceMgr().getStatus(getBaseMgr().findByUuid(unit));
		} catch (AgileNoResultException e) {
			return null;
		}
	}

	/**
	 * The session of the connection's current transaction.
	 */
	private Session currentSession(IConnection connection) throws AgileDaoException {
		// Casts the connection's base DAO to HibernateBaseDao to reach its session. importFromXML
		// and addDatesCalendarFromFile set its flush mode, getObjectsByType queries it, and
		// getTransactionUnlessActive checks its transaction.
		return ((HibernateBaseDao) getConnectionMgr().getDAOService(connection, IBaseDao.class)).getSession();
	}

	/**
	 * A new transaction of the connection, or null when the thread already holds one: AWF reads and
	 * updates entries from a dynamic entry that the facade is expanding, in the transaction of that
	 * expansion.
	 */
	private ITransaction getTransactionUnlessActive(IConnection connection) throws AgileDaoException {
		// For example, inside expand the session's transaction is active and null comes back.
		// Called on its own, it returns a fresh transaction that the caller commits.
		return currentSession(connection).getTransaction().isActive() ? null : getConnectionMgr().getTransaction(connection);
	}

	/**
	 * One poll of waitAgentAndServicesStop, in a transaction of its own: whether the stored agent
	 * and all its stored services are STOPPED.
	 */
	private boolean isAgentAndServicesStopped(ObjAgent agent, IConnection connection) throws AgileException {
		// The agent is reloaded through initialize and each service by uuid, so the statuses read
		// are those stored now rather than the copies passed in. Only STARTED counts as running: a
		// service in any other status does not hold up the result.
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent refreshedAgent = getBaseMgr().initialize(agent);
			boolean stopped = EnmAgentStatus.STOPPED.equals(refreshedAgent.getStatus());
			for (ObjService service : getAgentMgr().getManagedServices(refreshedAgent)) {
				ObjService refreshedService = getBaseMgr().findByUuid(service);
				if (EnmServiceStatus.STARTED.equals(refreshedService.getStatus())) {
					stopped = false;
				}
			}
			transaction.commitTransaction();
			return stopped;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
		}
	}

	/**
	 * The agent of this name in the repository, or null when it holds none; in a transaction of its
	 * own.
	 */
	private ObjAgent findAgentByName(String name, IConnection connection) throws AgileException {
		// AgileNoResultException becomes null, so connectWithAgent can move on to the next
		// repository. The commit still runs after an empty lookup.
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(connection);
			ObjAgent agent;
			try {
				agent = (ObjAgent) getAgentMgr().findByName(name, connection);
			} catch (AgileNoResultException e) {
				agent = null;
			}
			transaction.commitTransaction();
			return agent;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
		}
	}

	/**
	 * The dispatcher agents of the repository, read in a transaction of their own.
	 */
	private Collection<ObjAgent> readDispatcherAgents(IConnection repository) throws AgileException {
		// Committed before returning, so stepDispatch holds no transaction while it calls dispatch
		// for each agent.
		ITransaction transaction = null;
		try {
			transaction = getConnectionMgr().getTransaction(repository);
			Collection<ObjAgent> dispatchers = getAgentMgr().getDispatcherAgents(repository);
			transaction.commitTransaction();
			return dispatchers;
		} finally {
			if (transaction != null)
				transaction.rollbackIfActive();
		}
	}

	// -- Properties --------------------------------------------------

	public IAgentMgr getAgentMgr() {
		return agentMgr;
	}

	public void setAgentMgr(IAgentMgr agentMgr) {
		this.agentMgr = agentMgr;
	}

	public IAuthMgr getAuthMgr() {
		return authMgr;
	}

	public void setAuthMgr(IAuthMgr authMgr) {
		this.authMgr = authMgr;
	}

	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public ICalendarMgr getCalendarMgr() {
		return calendarMgr;
	}

	public void setCalendarMgr(ICalendarMgr calendarMgr) {
		this.calendarMgr = calendarMgr;
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	public IDispatcherMgr getDispatcherMgr() {
		return dispatcherMgr;
	}

	public void setDispatcherMgr(IDispatcherMgr dispatcherMgr) {
		this.dispatcherMgr = dispatcherMgr;
	}

	public IEntryMgr getEntryMgr() {
		return entryMgr;
	}

	public void setEntryMgr(IEntryMgr entryMgr) {
		this.entryMgr = entryMgr;
	}

	public IEventMgr getEventMgr() {
		return eventMgr;
	}

	public void setEventMgr(IEventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}

	public IEventTimeMgr getEventTimeMgr() {
		return eventTimeMgr;
	}

	public void setEventTimeMgr(IEventTimeMgr eventTimeMgr) {
		this.eventTimeMgr = eventTimeMgr;
	}

	public IExecutionUnitMgr getExecutionUnitMgr() {
		return executionUnitMgr;
	}

	public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
		this.executionUnitMgr = executionUnitMgr;
	}

	public IHistoryMgr getHistoryMgr() {
		return historyMgr;
	}

	public void setHistoryMgr(IHistoryMgr historyMgr) {
		this.historyMgr = historyMgr;
	}

	public IInstanceMgr getInstanceMgr() {
		return instanceMgr;
	}

	public void setInstanceMgr(IInstanceMgr instanceMgr) {
		this.instanceMgr = instanceMgr;
	}

	public ILogMgr getLogMgr() {
		return logMgr;
	}

	public void setLogMgr(ILogMgr logMgr) {
		this.logMgr = logMgr;
	}

	public IReportingMgr getReportingMgr() {
		return reportingMgr;
	}

	public void setReportingMgr(IReportingMgr reportingMgr) {
		this.reportingMgr = reportingMgr;
	}

	public IResourceMgr getResourceMgr() {
		return resourceMgr;
	}

	public void setResourceMgr(IResourceMgr resourceMgr) {
		this.resourceMgr = resourceMgr;
	}

	public IServiceMgr getServiceMgr() {
		return serviceMgr;
	}

	public void setServiceMgr(IServiceMgr serviceMgr) {
		this.serviceMgr = serviceMgr;
	}

	public IServiceTimerMgr getServiceTimerMgr() {
		return serviceTimerMgr;
	}

	public void setServiceTimerMgr(IServiceTimerMgr serviceTimerMgr) {
		this.serviceTimerMgr = serviceTimerMgr;
	}

	public IStateMgr getStateMgr() {
		return stateMgr;
	}

	public void setStateMgr(IStateMgr stateMgr) {
		this.stateMgr = stateMgr;
	}

	public ITransferMgr getTransferMgr() {
		return transferMgr;
	}

	public void setTransferMgr(ITransferMgr transferMgr) {
		this.transferMgr = transferMgr;
	}

	public IVariableMgr getVariableMgr() {
		return variableMgr;
	}

	public void setVariableMgr(IVariableMgr variableMgr) {
		this.variableMgr = variableMgr;
	}

	public IXMLImportExportMgr getXMLImportExportMgr() {
		return xmlImportExportMgr;
	}

	public void setXMLImportExportMgr(IXMLImportExportMgr xmlImportExportMgr) {
		this.xmlImportExportMgr = xmlImportExportMgr;
	}

	/**
	 * Return LogProvider for the BusinessLogic.
	 * 
	 * @return ILogProvider
	 */
	public ILogProvider fetchLogProvider() {
		// Looked up on every call rather than kept in a field. Each facade method calls it several
		// times, always for BusinessLogic.class.
		return LogUtil.getLogProvider(BusinessLogic.class);
	}

}
