/*
 * Hibernate data access for event instances. Each method logs its start, fetches the session query
 * registered under one of the constant names, binds the arguments, runs it, and logs its end in a
 * finally block. Any HibernateException is wrapped in an AgileDaoException carrying the cause. The
 * log provider is looked up again on every call through fetchLogProvider.
 */
package com.zendenia.core.instance.dao;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * Implementation of the IEventInstanceDao interface using Hibernate.
 *
 */
public class HibernateEventInstanceDao extends HibernateInstanceDao implements IEventInstanceDao {

	/**
	 * Each constant must match a named query the session knows, since getNamedQuery resolves it by
	 * this exact string.
	 */
	private static final String COUNT_EXECUTION_UNIT_TRIGGERED_BY = "count_execution_unit_triggered_by";
	private static final String UNLINK_PARTICIPANTS_INSTANCES = "unlink_participants_instances";
	private static final String SELECT_INSTANCES_FOR_EVENTS = "selectInstancesForEvents";
	private static final String COUNT_RECENT_EVENT_INSTANCES = "count_recent_event_instances";

	public HibernateEventInstanceDao(final IDAOFactory daoFactory){
		super(daoFactory);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IEventInstanceDao#countExecutionUnitTriggeredBy
	 *      (com.zendenia.core.instance.bo.EventInstance,
	 *      com.zendenia.core.executionUnit.bo.ObjExecutionUnit)
	 */
	public int countExecutionUnitTriggeredBy(final EventInstance eventInstance, final ObjExecutionUnit executionUnit)
			throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query namedQuery = getSession().getNamedQuery(COUNT_EXECUTION_UNIT_TRIGGERED_BY);
			namedQuery.setParameter("eventInstance", eventInstance);
			namedQuery.setParameter("executionUnit", executionUnit);
			// The count arrives as a Long and is narrowed with intValue, so a count above
			// Integer.MAX_VALUE would wrap to a negative int.
			return ((Long) namedQuery.uniqueResult()).intValue();
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			// Running in finally pairs every logBeginMethod with an end entry, whether the query
			// returns or throws.
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IEventInstanceDao#unlinkParticipantsInstances(com.zendenia.core.event.bo.ObjEventLogic)
	 */
	public void unlinkParticipantsInstances(final ObjEventLogic event) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			if (event instanceof ObjEventLogic) {
				Query query = this.getSession().getNamedQuery(UNLINK_PARTICIPANTS_INSTANCES);
				// The event is matched by its UUID string rather than by entity reference.
				query.setString("event", event.getUuid());
				// This runs as a bulk update; the count of affected rows it returns is discarded.
				query.executeUpdate();
			}
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IEventInstanceDao#getInstancesForEvents(com.zendenia.core.event.bo.ObjEvent[])
	 */
	public List<?> getInstancesForEvents(final ObjEvent... events) throws AgileException {
		fetchLogProvider().logBeginMethod(events);

		// Null or empty input returns a new empty list without touching the session, so no query
		// with an empty list parameter is built.
		if (events == null || events.length <= 0) {
			return new ArrayList<EventInstance>();
		}

		try {

			Query query = this.getSession().getNamedQuery(SELECT_INSTANCES_FOR_EVENTS);

			if(events.length > 0) {
				// The whole array is bound as one list parameter, so three events become three
				// values in that list.
				query.setParameterList("events", events);
			}

			// The element type is not fixed here; it is whatever the named query selects, hence
			// List<?>.
			return query.list();
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IEventInstanceDao#countRecentEventInstances(com.zendenia.core.agent.bo.AbstractAgent, java.util.Date)
	 */
	public int countRecentEventInstances(final AbstractAgent agent, final Date youngerThan) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query namedQuery = getSession().getNamedQuery(COUNT_RECENT_EVENT_INSTANCES);
			// The count covers the given agent and the date limit.
			namedQuery.setParameter("agent", agent);
			// The cutoff is bound as a Date, alongside the agent bound above.
			namedQuery.setParameter("youngerThan", youngerThan);
			return ((Long) namedQuery.uniqueResult()).intValue();
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public ILogProvider fetchLogProvider() {
		// Keyed by this class, so every begin and end entry these methods write goes to this
		// class's log provider.
		return LogUtil.getLogProvider(HibernateEventInstanceDao.class);
	}
}
