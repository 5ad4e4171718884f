/*
 * Declares the event lookups used for evaluation: events and event instances split into logic and
 * non-logic sets for one agent, top-level events with no group, and raw rows pairing events with
 * groups. Storage failures are declared as AgileDaoException or AgileException, depending on the
 * method.
 */
package com.zendenia.core.event.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.EventInstance;

import java.util.Collection;
import java.util.List;

public interface IEventDao extends IBaseDao
{
	/**
	 * The events without a group.
	 */
	@SuppressWarnings("unchecked")
    public abstract List<ObjEvent> getAllTopEvents() throws AgileException;

	public abstract Collection<ObjEvent> getNonLogicEventsReadyForEvaluation(ObjAgent agent) throws AgileException;

	public abstract Collection<EventInstance> getNonLogicEventInstancesReadyForEvaluation(ObjAgent agent) throws AgileDaoException;

    public abstract Collection<ObjEvent> getLogicEventsReadyForEvaluation(ObjAgent agent) throws AgileException;

    public abstract Collection<EventInstance> getLogicEventInstancesReadyForEvaluation(ObjAgent agent) throws AgileDaoException;
    
    public Collection<Object[]> getEventsWithGroup() throws AgileDaoException;
}
