/*
 * Decides instance status changes with a finite-state machine chosen by the kind of object passed
 * in. getNextStatus maps a current status and a transition to the next status, isTransitionValid
 * checks a proposed change, and the four getters expose each machine.
 */
package com.zendenia.core.state;

import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.exceptions.AgileException;

/**
 * Interface for a service using a state pattern FSM.
 */
public interface IStateMgr {
    EnmInstanceStatus getNextStatus(ObjInstantiable anObjInstantiable, EnmInstanceStatus currentStatus,
            EnmTransition theTransition) throws AgileException;
    
    boolean
            isTransitionValid(ObjInstantiable anObjInstantiable, EnmInstanceStatus theCurrentStatus, EnmInstanceStatus theNextStatus)
                    throws AgileException;
    
    FSM getFsmExecutionUnit();
    
    FSM getFsmEvent();
    
    FSM getFsmEventTime();
    
    FSM getFsmGroup();
}
