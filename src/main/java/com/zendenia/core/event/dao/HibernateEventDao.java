/*
 * Reads events and event instances from the Hibernate session for evaluation, each public method
 * looking up a named query or a Criteria, binding its parameters and returning the result list.
 * Every method brackets its work with begin and end calls to the log provider, the end call
 * sitting in a finally block so it runs on success and on failure. A HibernateException is wrapped
 * in an AgileDaoException with the cause attached, so callers see only the project's own exception
 * type.
 */
package com.zendenia.core.event.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.EventInstance;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class HibernateEventDao extends HibernateBaseDao implements IEventDao {

	/**
	 * Names resolved through the session's named-query lookup; a name with no declared query makes
	 * getNamedQuery throw a HibernateException, which reaches callers as AgileDaoException.
	 */
	private static final String GET_NONLOGIC_EVENTS_READY_FOR_EVALUATION = "get_nonlogic_events_ready_for_evaluation";
	private static final String GET_NONLOGIC_EVENT_INSTANCES_READY_FOR_EVALUATION = "get_nonlogic_event_instances_ready_for_evaluation";
	private static final String GET_LOGIC_EVENTS_READY_FOR_EVALUATION = "get_logic_events_ready_for_evaluation";
	private static final String GET_LOGIC_EVENT_INSTANCES_READY_FOR_EVALUATION = "get_logic_event_instances_ready_for_evaluation";
	private static final String GET_EVENTS_WITH_GROUP = "get_event_with_group";

	public HibernateEventDao(IDAOFactory fact) {
		super(fact);
	}

	public Collection<ObjEvent> getNonLogicEventsReadyForEvaluation(ObjAgent agent) throws AgileException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			// The enumeration parameter is bound through the custom AgileEnumerationUserType,
			// which learns the class to convert from the targetClass property, set here to
			// EnmType's canonical name.
			Properties props = new Properties();
			props.setProperty("targetClass", EnmType.class.getCanonicalName());
			Query query = getSession().getNamedQuery(GET_NONLOGIC_EVENTS_READY_FOR_EVALUATION);
			query.setParameter("agent", agent);
			// Logic and non-logic lookups bind the same Enms.EVENT_LOGIC value, so which events
			// come back is decided by the named query, not by this parameter.
			query.setParameter("eventLogic", Enms.EVENT_LOGIC, Hibernate.custom(AgileEnumerationUserType.class, props));
			// The untyped result list is returned as the typed collection without element checks,
			// so its element type rests on what the named query selects.
			return query.list();
		} catch (HibernateException e) {
			fetchLogProvider().logError(e);
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	public Collection<EventInstance> getNonLogicEventInstancesReadyForEvaluation(ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Properties props = new Properties();
			props.setProperty("targetClass", EnmType.class.getCanonicalName());
			Query query = getSession().getNamedQuery(GET_NONLOGIC_EVENT_INSTANCES_READY_FOR_EVALUATION);
			query.setParameter("agent", agent);
			// Instance lookups add INITIALIZED as a second enumeration parameter; both enum values
			// are bound with the same EnmType target class from props.
			query.setParameter("eventInitialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, props));
			query.setParameter("eventLogic", Enms.EVENT_LOGIC, Hibernate.custom(AgileEnumerationUserType.class, props));
			return query.list();
		} catch (HibernateException e) {
			fetchLogProvider().logError(e);
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Mirrors the non-logic event lookup, with the same agent and EVENT_LOGIC bindings, differing
	 * only in the named query used.
	 */
	public Collection<ObjEvent> getLogicEventsReadyForEvaluation(ObjAgent agent) throws AgileException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Properties props = new Properties();
			props.setProperty("targetClass", EnmType.class.getCanonicalName());
			Query query = getSession().getNamedQuery(GET_LOGIC_EVENTS_READY_FOR_EVALUATION);
			query.setParameter("agent", agent);
			query.setParameter("eventLogic", Enms.EVENT_LOGIC, Hibernate.custom(AgileEnumerationUserType.class, props));
			return query.list();
		} catch (HibernateException e) {
			fetchLogProvider().logError(e);
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Same bindings as the non-logic instance lookup (agent, INITIALIZED, EVENT_LOGIC) but run
	 * against the logic-instance query.
	 */
	public Collection<EventInstance> getLogicEventInstancesReadyForEvaluation(ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Properties props = new Properties();
			props.setProperty("targetClass", EnmType.class.getCanonicalName());
			Query query = getSession().getNamedQuery(GET_LOGIC_EVENT_INSTANCES_READY_FOR_EVALUATION);
			query.setParameter("agent", agent);
			query.setParameter("eventInitialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, props));
			query.setParameter("eventLogic", Enms.EVENT_LOGIC, Hibernate.custom(AgileEnumerationUserType.class, props));
			return query.list();
		} catch (HibernateException e) {
			fetchLogProvider().logError(e);
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The events without a group.
	 */
	@SuppressWarnings("unchecked")
	public List<ObjEvent> getAllTopEvents() throws AgileException {
		fetchLogProvider().logBeginMethod();
		try {
			Criteria objectCriteria = getSession().createCriteria(ObjEvent.class);
			// Keeps only rows whose mapped "group" property is null, so events attached to any
			// group are left out; with no such events the list is empty.
			objectCriteria.add(Restrictions.isNull("group"));
			return objectCriteria.list();
		} catch (HibernateException e) {
			// Unlike the query methods above, this error path prints the stack trace to standard
			// error instead of logging through the log provider before wrapping.
			e.printStackTrace();
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Each element is one row of the named query's projection as an Object array; its column order
	 * is fixed by that query, so callers must index it to match.
	 */
	public Collection<Object[]> getEventsWithGroup() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query query = getSession().getNamedQuery(GET_EVENTS_WITH_GROUP);
			return query.list();
		} catch (HibernateException e) {
			e.printStackTrace();
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}
}
