/*
 * Builds four transition tables once in the constructor, one each for execution units, events,
 * time events and groups, and answers status questions against them. Each query creates an
 * FsmVisitor and passes it to the object's accept method. The matching visit method records which
 * table applies, and the query then asks that FSM either for the next state or whether the state
 * can be reached. An object whose type selects no table causes an AgileStatusException. The
 * getters return the tables by reference.
 */
package com.zendenia.core.state;

import com.zendenia.core.Visitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileStatusException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

/**
 * State manager holding one FSM per kind of instantiable object.
 */
public class StateMgr implements IStateMgr {
    private final FSM fsmExecutionUnit;
    private final FSM fsmEvent;
    
    private final FSM fsmEventTime;
    
    private final FSM fsmGroup;
    
    private IExecutionUnitMgr executionUnitMgr;
    private IInstanceMgr instanceMgr;
    private IEventMgr eventMgr;
    
    /**
     * Every add call checks with Assert.isNull that its start status and transition pair was not
     * added before, so each pair leads to exactly one end status. A null start status is the key
     * for objects that have no status yet; CREATE moves them to INITIALIZED.
     */
    public StateMgr() {
        fsmExecutionUnit = new FSM(ObjExecutionUnit.class);
        
        // creation
        fsmExecutionUnit.add(null, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        // Finished units (success, failure, aborted, bypassed) can be created again and return to
        // INITIALIZED. CANCELLED is never added as a start status here, so it has no outgoing
        // entry in this table.
        fsmExecutionUnit.add(EnmInstanceStatus.SUCCESS, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        fsmExecutionUnit.add(EnmInstanceStatus.FAILURE, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        fsmExecutionUnit.add(EnmInstanceStatus.ABORTED, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        fsmExecutionUnit.add(EnmInstanceStatus.BYPASSED, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        // initialized
        fsmExecutionUnit.add(EnmInstanceStatus.INITIALIZED, EnmTransition.QUEUE, EnmInstanceStatus.READY);
        fsmExecutionUnit.add(EnmInstanceStatus.INITIALIZED, EnmTransition.BYPASS, EnmInstanceStatus.BYPASSED);
        // cancel
        fsmExecutionUnit.add(EnmInstanceStatus.INITIALIZED, EnmTransition.CANCEL, EnmInstanceStatus.CANCELLED);
        fsmExecutionUnit.add(EnmInstanceStatus.READY, EnmTransition.CANCEL, EnmInstanceStatus.CANCELLED);
        // ready
        fsmExecutionUnit.add(EnmInstanceStatus.READY, EnmTransition.BYPASS, EnmInstanceStatus.BYPASSED);
        fsmExecutionUnit.add(EnmInstanceStatus.READY, EnmTransition.WAIT, EnmInstanceStatus.WAITING);
        // QUEUE gives a different result depending on the start status. INITIALIZED with QUEUE
        // gives READY, while READY with QUEUE gives DISPATCHED. A unit therefore needs two QUEUE
        // transitions to be dispatched, with an optional WAIT between them.
        fsmExecutionUnit.add(EnmInstanceStatus.READY, EnmTransition.QUEUE, EnmInstanceStatus.DISPATCHED);
        // waiting
        fsmExecutionUnit.add(EnmInstanceStatus.WAITING, EnmTransition.CANCEL, EnmInstanceStatus.CANCELLED);
        fsmExecutionUnit.add(EnmInstanceStatus.WAITING, EnmTransition.BYPASS, EnmInstanceStatus.BYPASSED);
        fsmExecutionUnit.add(EnmInstanceStatus.WAITING, EnmTransition.QUEUE, EnmInstanceStatus.DISPATCHED);
        // dispatched
        fsmExecutionUnit.add(EnmInstanceStatus.DISPATCHED, EnmTransition.CANCEL, EnmInstanceStatus.CANCELLED);
        fsmExecutionUnit.add(EnmInstanceStatus.DISPATCHED, EnmTransition.BYPASS, EnmInstanceStatus.BYPASSED);
        // START is listed only under DISPATCHED.
        fsmExecutionUnit.add(EnmInstanceStatus.DISPATCHED, EnmTransition.START, EnmInstanceStatus.RUNNING);
        // running
        fsmExecutionUnit.add(EnmInstanceStatus.RUNNING, EnmTransition.COMPLETE_OK, EnmInstanceStatus.SUCCESS);
        fsmExecutionUnit.add(EnmInstanceStatus.RUNNING, EnmTransition.COMPLETE_EXCEPTION, EnmInstanceStatus.FAILURE);
        fsmExecutionUnit.add(EnmInstanceStatus.RUNNING, EnmTransition.ABORT, EnmInstanceStatus.ABORTED);
        // recover
        fsmExecutionUnit.add(EnmInstanceStatus.INITIALIZED, EnmTransition.RECOVER, EnmInstanceStatus.CANCELLED);
        // RECOVER depends on where the unit stood. A unit not yet queued becomes CANCELLED, one
        // that is queued but not running becomes RECOVERED, and one that is running or paused
        // becomes ABORTED. A second RECOVER moves RECOVERED back to READY.
        fsmExecutionUnit.add(EnmInstanceStatus.READY, EnmTransition.RECOVER, EnmInstanceStatus.RECOVERED);
        fsmExecutionUnit.add(EnmInstanceStatus.WAITING, EnmTransition.RECOVER, EnmInstanceStatus.RECOVERED);
        fsmExecutionUnit.add(EnmInstanceStatus.DISPATCHED, EnmTransition.RECOVER, EnmInstanceStatus.RECOVERED);
        fsmExecutionUnit.add(EnmInstanceStatus.RUNNING, EnmTransition.RECOVER, EnmInstanceStatus.ABORTED);
        fsmExecutionUnit.add(EnmInstanceStatus.PAUSED, EnmTransition.RECOVER, EnmInstanceStatus.ABORTED);
        fsmExecutionUnit.add(EnmInstanceStatus.RECOVERED, EnmTransition.RECOVER, EnmInstanceStatus.READY);
        
        // Events start at INITIALIZED and then switch between TRUE and FALSE. TRUE has no
        // TRIGGERED entry and FALSE has no UNTRIGGERED entry, so asking getNextState for either
        // one throws.
        fsmEvent = new FSM(ObjEvent.class);
        // creation
        fsmEvent.add(null, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        // triggered
        fsmEvent.add(EnmInstanceStatus.INITIALIZED, EnmTransition.TRIGGERED, EnmInstanceStatus.TRUE);
        fsmEvent.add(EnmInstanceStatus.INITIALIZED, EnmTransition.UNTRIGGERED, EnmInstanceStatus.FALSE);
        fsmEvent.add(EnmInstanceStatus.FALSE, EnmTransition.TRIGGERED, EnmInstanceStatus.TRUE);
        fsmEvent.add(EnmInstanceStatus.TRUE, EnmTransition.UNTRIGGERED, EnmInstanceStatus.FALSE);
        // rerun
        fsmEvent.add(EnmInstanceStatus.TRUE, EnmTransition.RERUN, EnmInstanceStatus.INITIALIZED);
        // RERUN resets a decided event to INITIALIZED. RECOVER on an event that is still undecided
        // settles it as FALSE.
        fsmEvent.add(EnmInstanceStatus.FALSE, EnmTransition.RERUN, EnmInstanceStatus.INITIALIZED);
        // recover
        fsmEvent.add(EnmInstanceStatus.INITIALIZED, EnmTransition.RECOVER, EnmInstanceStatus.FALSE);
        
        // Time events differ from plain events in three ways. TRUE accepts TRIGGERED again and
        // stays TRUE, FALSE has no UNTRIGGERED entry, and no RERUN or RECOVER entries exist, so a
        // time event never returns to INITIALIZED.
        fsmEventTime = new FSM(ObjEventTime.class);
        
        // creation
        fsmEventTime.add(null, EnmTransition.CREATE, EnmInstanceStatus.INITIALIZED);
        // triggered
        fsmEventTime.add(EnmInstanceStatus.INITIALIZED, EnmTransition.TRIGGERED, EnmInstanceStatus.TRUE);
        fsmEventTime.add(EnmInstanceStatus.INITIALIZED, EnmTransition.UNTRIGGERED, EnmInstanceStatus.FALSE);
        fsmEventTime.add(EnmInstanceStatus.TRUE, EnmTransition.TRIGGERED, EnmInstanceStatus.TRUE);
        fsmEventTime.add(EnmInstanceStatus.TRUE, EnmTransition.UNTRIGGERED, EnmInstanceStatus.FALSE);
        fsmEventTime.add(EnmInstanceStatus.FALSE, EnmTransition.TRIGGERED, EnmInstanceStatus.TRUE);
        
        // Groups start from the execution-unit transitions. putAll copies only the outer
        // start-status map, so each start status shares the same inner transition map object with
        // fsmExecutionUnit. The start-and-end pair map that getTransition reads is not copied.
        fsmGroup = new FSM(ObjGroup.class);
        // execution unit transitions, then rerun
        fsmGroup.addAllStartStateToMap(fsmExecutionUnit.getAllStartStateToMap());
        // Finished or cancelled groups can be rerun straight into RUNNING; for example,
        // getNextStatus(group, CANCELLED, RERUN) gives RUNNING.
        fsmGroup.add(EnmInstanceStatus.SUCCESS, EnmTransition.RERUN, EnmInstanceStatus.RUNNING);
        fsmGroup.add(EnmInstanceStatus.FAILURE, EnmTransition.RERUN, EnmInstanceStatus.RUNNING);
        fsmGroup.add(EnmInstanceStatus.BYPASSED, EnmTransition.RERUN, EnmInstanceStatus.RUNNING);
        fsmGroup.add(EnmInstanceStatus.ABORTED, EnmTransition.RERUN, EnmInstanceStatus.RUNNING);
        fsmGroup.add(EnmInstanceStatus.CANCELLED, EnmTransition.RERUN, EnmInstanceStatus.RUNNING);
        // A failed group can instead WAIT into the RERUN status, and from there the RERUN
        // transition gives RUNNING. FAILURE therefore reaches RUNNING either directly or through
        // RERUN.
        fsmGroup.add(EnmInstanceStatus.FAILURE, EnmTransition.WAIT, EnmInstanceStatus.RERUN);
        fsmGroup.add(EnmInstanceStatus.RERUN, EnmTransition.RERUN, EnmInstanceStatus.RUNNING);
        
    }
    
    /**
     * 
     * @return the fsmExecutionUnit
     */
    @Override
    public FSM getFsmExecutionUnit() {
        // Returns the live table, so any add made on it changes what this manager answers.
        return fsmExecutionUnit;
    }
    
    /**
     * 
     * @return the fsmEvent
     */
    @Override
    public FSM getFsmEvent() {
        return fsmEvent;
    }
    
    /**
     * 
     * @return the fsmEventTime
     */
    @Override
    public FSM getFsmEventTime() {
        return fsmEventTime;
    }
    
    /**
     * 
     * @return the fsmGroup
     */
    @Override
    public FSM getFsmGroup() {
        return fsmGroup;
    }
    
    /**
     * 
     * @see IStateMgr
     */
    @Override
    public EnmInstanceStatus getNextStatus(final ObjInstantiable anObjInstantiable,
            final EnmInstanceStatus currentStatus, final EnmTransition theTransition) throws AgileException {
        
        // A fresh visitor for each call keeps the selected table local to that call. accept
        // dispatches to the visit method for the object's type, and that method records the FSM.
        final FsmVisitor visitor = new FsmVisitor();
        anObjInstantiable.accept(visitor);
        final FSM fsm = visitor.getFsm();
        if (fsm != null) {
            // getNextState throws AgileStatusException when the current status has no entries or
            // the transition is not listed for it, and the exception passes on to the caller. The
            // cast holds because every end state added in the constructor is an EnmInstanceStatus.
            // Example: an execution unit at RUNNING with COMPLETE_EXCEPTION gives FAILURE.
            return (EnmInstanceStatus) fsm.getNextState(currentStatus, theTransition);
        } else {
            throw new AgileStatusException("State manager object not handled: " + anObjInstantiable.getClass());
        }
    }
    
    /**
     * 
     * @see IStateMgr
     */
    @Override
    public boolean isTransitionValid(final ObjInstantiable anObjInstantiable,
            final EnmInstanceStatus theCurrentStatus, final EnmInstanceStatus theNextStatus) throws AgileException {
        final FsmVisitor visitor = new FsmVisitor();
        anObjInstantiable.accept(visitor);
        final FSM fsm = visitor.getFsm();
        if (fsm != null) {
            try {
                // True when any single transition from the current status ends at the next status,
                // whichever transition that is. For an execution unit, READY to WAITING is valid
                // while READY to RUNNING is not.
                return fsm.isTransitionValid(theCurrentStatus, theNextStatus);
            } catch (final AgileStatusException e) {
                // A current status with no transitions at all, such as CANCELLED for an execution
                // unit, makes the FSM throw. Here that is logged and reported as invalid rather
                // than passed on, unlike an unhandled object type below.
                fetchLogProvider().logError(
                        "Status Transition Error for: " + anObjInstantiable + " from status: " + theCurrentStatus
                                + " to status: " + theNextStatus);
                return false;
            }
        } else {
            throw new AgileStatusException("State manager object not handled: " + anObjInstantiable.getClass());
        }
    }
    
    public IExecutionUnitMgr getExecutionUnitMgr() {
        return executionUnitMgr;
    }
    
    public void setExecutionUnitMgr(final IExecutionUnitMgr executionUnitMgr) {
        this.executionUnitMgr = executionUnitMgr;
    }
    
    public IInstanceMgr getInstanceMgr() {
        return instanceMgr;
    }
    
    public void setInstanceMgr(final IInstanceMgr instanceMgr) {
        this.instanceMgr = instanceMgr;
    }
    
    public IEventMgr getEventMgr() {
        return eventMgr;
    }
    
    public void setEventMgr(final IEventMgr eventMgr) {
        this.eventMgr = eventMgr;
    }
    
    /**
     * Looks the provider up through LogUtil on each call, keyed by StateMgr.
     */
    public ILogProvider fetchLogProvider() {
        return LogUtil.getLogProvider(StateMgr.class);
    }
    
    // Selects the FSM matching the visited object's type.
    class FsmVisitor extends Visitor {
        /**
         * Stays null unless one of the four visit methods below runs, which is how both query
         * methods detect an unsupported object.
         */
        private FSM fsm;
        
        @Override
        public void visitEvent(ObjEvent anEvent) throws AgileException {
            // The base visit runs before the table is chosen, so if it throws, fsm stays unset and
            // the exception leaves the query method through accept.
            super.visitEvent(anEvent);
            fsm = StateMgr.this.fsmEvent;
        }
        
        @Override
        public void visitEventTime(ObjEventTime anEventTime) throws AgileException {
            super.visitEventTime(anEventTime);
            // Time events reach this visit method and so use fsmEventTime rather than fsmEvent.
            fsm = StateMgr.this.fsmEventTime;
        }
        
        @Override
        public void visitExecutionUnit(ObjExecutionUnit anExecutionUnit) throws AgileException {
            super.visitExecutionUnit(anExecutionUnit);
            fsm = StateMgr.this.fsmExecutionUnit;
        }
        
        @Override
        public void visitGroup(ObjGroup aGroup) throws AgileException {
            super.visitGroup(aGroup);
            fsm = StateMgr.this.fsmGroup;
        }
        
        public FSM getFsm() {
            return fsm;
        }
    }
    
}
