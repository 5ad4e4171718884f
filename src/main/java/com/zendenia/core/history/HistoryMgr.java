/*
 * Creates, links and reads status history records for instances. New History entries are built on
 * the connection that the connection manager resolves for the instance, attached to it, and
 * persisted through the base manager. Reads go through an IHistoryDao taken from the DAOFactory
 * for the resolved or given connection. The three managers are injected through setters and must
 * be set before any method that uses them is called. When a new entry is recorded, the instance's
 * previous entry is updated and merged first, and then the new entry is persisted.
 */
package com.zendenia.core.history;

import com.zendenia.core.Visitor;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.history.dao.HistoryComparatorByHistoryStartDateTime;
import com.zendenia.core.history.dao.IHistoryDao;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class HistoryMgr.
 */
public class HistoryMgr implements IHistoryMgr{

	private IBaseMgr baseMgr;

	private IConnectionMgr connectionMgr;

	private IInstanceMgr instanceMgr;

	@Override
	public void persist(History history)
			throws AgileException {
		Assert.isNotNull(history, "Cannot have a null Obj as parameter");
		getBaseMgr().persist(history);
	}

	@Override
	public List<History> getHistoryEntries(Instance instance,
			int numberOfEntries) throws AgileException {
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");

		// The DAO result is copied into a new list, so the caller gets a list of its own to
		// modify.
		List<History> returnSet = new LinkedList<History>();
		IConnection connection = getConnectionMgr().getConnection(instance);

		IHistoryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IHistoryDao.class);

		returnSet.addAll(dao.findHistoryWithInstance(instance, numberOfEntries));

		return returnSet;
	}

	@Override
	public History createHistory(Instance instance, EnmInstanceStatus status) {
		fetchLogProvider().logBeginMethod(instance, status);
		Assert.isNotNull(instance);
		Assert.isNotNull(status);

		IConnection connection = getConnectionMgr().getConnection(instance);
		// The entry is only built here and not persisted; callers such as
		// createAssociateAndPersistHistory must persist it themselves.
		History history = new History(connection);

		history.setInstance(instance);
		history.setStatus(status);

		fetchLogProvider().logEndMethod();
		return history;
	}

	@Override
	public void createAssociateAndPersistHistory(Instance instance,
			EnmInstanceStatus status) throws AgileException {
		Assert.isNotNull(instance);
		Assert.isNotNull(status);

		fetchLogProvider().trace(
				"instance:", instance,
				status);

		History history = createHistory(instance, status);

		// This is skipped for an instance with no previous entry, or with one that has no start
		// time, such as its first recorded status.
		if (instance.getLastHistoryEntry()!=null && instance.getLastHistoryEntry().getHistoryStartDateTime()!=null){
			History previous = instance.getLastHistoryEntry();
			long duration = System.currentTimeMillis() - previous.getHistoryStartDateTime().getTime();
			// Integer division truncates to whole seconds; for example, 90500 ms elapsed is stored
			// as 90.
			duration = duration/1000;

			previous.setDuration(duration);


            // An entry that already holds a final status keeps its end time; only non-final
            // entries are closed at the new entry's start time.
            if(!previous.getStatus().isFinalStatus()){
                previous.setHistoryEndDateTime(history.getHistoryStartDateTime());
            }

			fetchLogProvider().trace("previous history:", previous, "duration:", duration);

			// The previous entry is merged before the instance's last-entry pointer moves to the
			// new one.
			getBaseMgr().merge(previous);
		}

		instance.setLastHistoryEntry(history);

		// A final status also stamps the instance's end time with the start time of the new entry.
		if(status.isFinalStatus()){
			instance.setEndDateTime(history.getHistoryStartDateTime());
		}

		// The new entry is persisted last, after the instance refers to it.
		persist(history);
	}

	@Override
	public List<History> getHistoryEntries(ObjInstantiable instantiable,
			final int lastNumEntries) throws AgileException {
		Assert.isNotNull(instantiable, "Cannot have a null Obj as parameter");

		final List<History> history = new ArrayList<History>();

		// The two overridden visits gather the instances of an execution unit or event, and append
		// up to lastNumEntries entries for each instance.
		instantiable.accept(new Visitor() {
			@Override
			public void visitExecutionUnit(ObjExecutionUnit eu)
					throws AgileException {
				super.visitExecutionUnit(eu);

				List<? extends Instance> instances = getInstanceMgr().getInstanceEntries(eu, -1, 0);
				for (Instance instance : instances) {
					history.addAll(getHistoryEntries(instance, lastNumEntries));
				}
			}

			@Override
			public void visitEvent(ObjEvent event) throws AgileException {
				super.visitEvent(event);

				List<? extends Instance> instances = getInstanceMgr().getInstanceEntries(event, -1);
				for (Instance instance : instances) {
					history.addAll(getHistoryEntries(instance, lastNumEntries));
				}
			}
		});

		// The limit applies per instance, so the merged list can be longer; three instances with a
		// limit of 5 can give up to 15 entries. Reversing the start-time comparator puts the
		// newest entries first.
		Collections.sort(history, Collections.reverseOrder(new HistoryComparatorByHistoryStartDateTime()));

		return history;
	}

	@Override
	public Date getDateOfMostRecentStatus(ObjTaskDefinition<?> taskDefinition,
			EnmInstanceStatus status) throws AgileException {
		Assert.isNotNull(taskDefinition, "Cannot have a null Obj as parameter");
		Assert.isNotNull(status, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(taskDefinition);

		IHistoryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IHistoryDao.class);

		Date historyDate = dao.getDateOfMostRecentStatus(taskDefinition, status);
		// A null from the DAO becomes AgileNoResultException, so this method never returns null.
		if(historyDate==null){
			throw new AgileNoResultException(
					"Does not exist an associated date for this history entry");
		}

		return historyDate;
	}

	//Managers
	/**
	 * Gets the base manager.
	 *
	 * @return the base manager
	 */
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	/**
	 * Sets the base manager.
	 *
	 * @param baseMgr the new base manager
	 */
	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	/**
	 * Gets the connection manager.
	 *
	 * @return the connection manager
	 */
	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	/**
	 * Sets the connection manager.
	 *
	 * @param connectionMgr the new connection manager
	 */
	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	/**
	 * @return the instanceMgr
	 */
	public IInstanceMgr getInstanceMgr() {
		return instanceMgr;
	}

	/**
	 * @param instanceMgr the instanceMgr to set
	 */
	public void setInstanceMgr(IInstanceMgr instanceMgr) {
		this.instanceMgr = instanceMgr;
	}

	/*
	 * Internal Methods
	 */
	private ILogProvider fetchLogProvider() {
		// The log provider is looked up on every call rather than kept in a field.
		return LogUtil.getLogProvider(HistoryMgr.class);
	}

	@Override
	public Collection<Object[]> getHistoryWithInstance(IConnection connection,
			Date filterDate) throws AgileException {
		// Only the date is checked here; the connection is passed to the DAOFactory unchecked.
		Assert.isNotNull(filterDate, "Cannot have a null Obj as parameter");
		IHistoryDao historyDao = DAOFactory.getDAOFactory(connection)
				.getDAOService(IHistoryDao.class);
		return historyDao.getHistoryWithInstance(filterDate);
	}


}
