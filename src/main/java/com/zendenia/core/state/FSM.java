package com.zendenia.core.state;

import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.exceptions.AgileStatusException;
import com.zendenia.util.Assert;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;

/**
 * The Class FSM.
 */
@SuppressWarnings("unchecked")
public class FSM {
    /**
     * Start state to (transition condition to end state). This map alone drives getNextState and
     * isTransitionValid.
     */
    private Map<Object, Map<Object, Object>> startStateToMap;
    /**
     * (start, end) to transition condition, the reverse index used only by getTransition; add
     * keeps it in step with the forward map, but the bulk-add methods do not check that.
     */
    private MultiKeyMap startEndTotransitionMap;
    
    /**
     * Instantiates a new fsm.
     * 
     * @param name
     *            the name
     */
    public FSM(final Class<?> name) {
        startStateToMap = new HashMap<Object, Map<Object, Object>>();
        startEndTotransitionMap = new MultiKeyMap();
    }
    
    /**
     * Adds a transition.
     * 
     * @param startState
     *            the start state
     * @param transitionCondition
     *            the transition condition
     * @param endState
     *            the end state
     */
    public void add(final Object startState, final Object transitionCondition, final Object endState) {
        // A null start state is a valid key because HashMap accepts null; the state managers use
        // it for the creation transition.
        final Map<Object, Object> transitionToEndState = startStateToMap.get(startState);
        // test if this start node already exist in the startToTRANSITION state
        // structure
        if (transitionToEndState == null) {
            final Map<Object, Object> newTransitionToEndState = new HashMap<Object, Object>();
            newTransitionToEndState.put(transitionCondition, endState);
            startStateToMap.put(startState, newTransitionToEndState);
            startEndTotransitionMap.put(startState, endState, transitionCondition);
        } else {
            // A start state may not reuse a condition, which keeps getNextState deterministic. Two
            // conditions leading to the same end state are allowed, and the reverse index then
            // keeps only the last one added.
            Assert.isNull(transitionToEndState.get(transitionCondition), "FSM trying to add duplicate transition");
            transitionToEndState.put(transitionCondition, endState);
            startEndTotransitionMap.put(startState, endState, transitionCondition);
        }
    }
    
    /**
     * Copies entries with no duplicate check; inner maps are shared by reference, not copied, so a
     * later add on either FSM changes both.
     */
    public void addAll(final Map<Object, Map<Object, Object>> toAddStart, final MultiKeyMap toAddStartEnd) {
        startStateToMap.putAll(toAddStart);
        startEndTotransitionMap.putAll(toAddStartEnd);
    }
    
    /**
     * Updates only the forward map, so getTransition on the receiving FSM knows nothing about the
     * copied entries. Each inner map is copied, so a later add on either FSM leaves the other as
     * it was.
     */
    public void addAllStartStateToMap(final Map<Object, Map<Object, Object>> toAdd) {
        for (Map.Entry<Object, Map<Object, Object>> entry : toAdd.entrySet()) {
            startStateToMap.put(entry.getKey(), new HashMap<Object, Object>(entry.getValue()));
        }
    }
    
    /**
     * Returns the live map; changes made through it affect this FSM.
     */
    public Map<Object, Map<Object, Object>> getAllStartStateToMap() {
        return startStateToMap;
    }
    
    public MultiKeyMap getAllStartEndToTransitionMap() {
        return startEndTotransitionMap;
    }
    
    /**
     * Gets the next state.
     * 
     * @param startState
     *            the start state
     * @param transitionEvent
     *            the transition event
     * @return the next state
     * @throws AgileStatusException
     */
    public Object getNextState(final Object startState, final Object transitionEvent) throws AgileStatusException {
        // An unknown start state and an unknown condition raise separate errors, so the message
        // shows which lookup failed.
        final Map<Object, Object> transitionToEndState = startStateToMap.get(startState);
        if (transitionToEndState == null) {
            throw new AgileStatusException("FSM no transitions for start state: " + startState + " in transition "
                    + transitionEvent);
        }
        final Object endState = transitionToEndState.get(transitionEvent);
        if (endState == null) {
            throw new AgileStatusException("FSM no transition for transition condition: " + transitionEvent + " from "
                    + startState);
        }
        return endState;
    }
    
    /**
     * Checks if is status transition valid.
     * 
     * @param startState
     *            the start state
     * @param nextState
     *            the next state
     * @return true, if is status transition valid
     * @throws AgileStatusException
     */
    public boolean isTransitionValid(final Object startState, final Object nextState) throws AgileStatusException {
        // Checks only that some condition reaches nextState. An unknown start state throws instead
        // of returning false.
        final Map<Object, Object> transitionToEndState = startStateToMap.get(startState);
        if (transitionToEndState == null) {
            throw new AgileStatusException("FSM no transitions for start state: " + startState + " to state "
                    + nextState);
        }
        return transitionToEndState.containsValue(nextState);
    }
    
    /**
     * Gets the transition leading from the start state to the next state.
     * 
     * @param startState
     *            the start state
     * @param nextState
     *            the next state
     * @return the transition
     * @throws AgileStatusException
     *             if no such transition exists
     */
    public Object getTransition(final Object startState, final Object nextState) throws AgileStatusException {
        // The cast means every stored condition has to be an EnmTransition, or this throws
        // ClassCastException.
        final EnmTransition transition = (EnmTransition) startEndTotransitionMap.get(startState, nextState);
        if (transition == null) {
            throw new AgileStatusException("FSM no transitions for start state: " + startState + " to state "
                    + nextState);
        }
        return transition;
    }
    
}
