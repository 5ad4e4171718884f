package com.zendenia.core.enumeration;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This enumeration defines the allowed actions when a request to
 * to change the status of an {@link Agent} is sent
 *
 */
public class EnmAgentAction extends AgileEnumeration {
	
	/**
	 * Keys are 3601 to 3604; they must not collide with any other enumeration key in the shared
	 * registry.
	 */
	public static final int IDBASE = 3600;
	
	public static final EnmAgentAction START = new EnmAgentAction(IDBASE+1, "Start");
	public static final EnmAgentAction PAUSE = new EnmAgentAction(IDBASE+2, "Pause");
	public static final EnmAgentAction STOP = new EnmAgentAction(IDBASE+3, "Stop");	
	public static final EnmAgentAction RESTART = new EnmAgentAction(IDBASE+4, "Restart");	
	
	private EnmAgentAction(int key, String name) {
		super(key, name);
	}
	
	/**
	 * returns a set of values used to bring down the agent
	 * @return the set
	 */
	public static final List<EnmAgentAction> getStopRestart() {
		// A new list on each call, so callers may change it without touching other callers.
		List<EnmAgentAction> stopRestart = new ArrayList<EnmAgentAction>();
		stopRestart.add(STOP);
		stopRestart.add(RESTART);
		return stopRestart;
	}

}
