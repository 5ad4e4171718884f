package com.zendenia.core.instance.dao;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.instance.bo.EventInstance;

import java.util.Date;
import java.util.List;

/**
 * Extends {@link IInstanceDao}
 * 
 */
public interface IEventInstanceDao extends IInstanceDao {
    /**
     * Counts how often a particular {@link ObjExecutionUnit ExecutionUnit}
     * was triggered by the given {@link EventInstance}
     * 
     * @param inst
     *            the triggering {@link EventInstance}
     * @param targetEu
     *            the triggered {@link ObjExecutionUnit ExecutionUnit}
     * @return the count
     */
    public int countExecutionUnitTriggeredBy(EventInstance inst, ObjExecutionUnit targetEu) throws AgileDaoException;

    /**
     * sets null the referenced instances in the logic groups of this event
     * 
     * @param el
     *            the event logic
     * @throws AgileDaoException
     */
    public void unlinkParticipantsInstances(ObjEventLogic el) throws AgileDaoException;

    /**
     * gets the instances of the given events
     */
    public List<?> getInstancesForEvents(ObjEvent... event) throws AgileException;

    /**
     * counts how many events instances are fire in a period of time
     * 
     * @param agent
     * @param startDate
     * @return
     * @throws AgileDaoException
     */
    public int countRecentEventInstances(AbstractAgent agent, Date startDate) throws AgileDaoException;

}
