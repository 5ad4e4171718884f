/*
 * Defines the three agent status values as singleton subclasses with keys 2501 to 2503, registered
 * in the shared enumeration registry when the class loads.
 */
package com.zendenia.core.enumeration;

import java.io.Serializable;

/**
 * 
 * This enumeration defines the allowed status value for an {@link ObjAgent}
 *
 */
public class EnmAgentStatus extends AgileEnumeration implements Serializable {
	
	private static final long serialVersionUID = 8407012461848419786L;
	public static final int IDBASE = 2500;
	
	public static final EnmAgentStatus STARTED = new Started();
	public static final EnmAgentStatus PAUSED = new Paused();
	public static final EnmAgentStatus STOPPED = new Stopped();	
	
	
	/**
	 * Each nested constructor reuses a fixed key, so calling new Started(), new Paused() or new
	 * Stopped() again after class loading fails the duplicate-key assertion in AgileEnumeration.
	 */
	public static class Started extends EnmAgentStatus {
		private static final long serialVersionUID = -2220579164642466137L;
		public Started() {
			super(IDBASE+1, "Started");
		}
	}
	public static class Paused extends EnmAgentStatus {
		private static final long serialVersionUID = 3646886761096649153L;
		public Paused() {
			super(IDBASE+2, "Paused");
		}
	}
	public static class Stopped extends EnmAgentStatus {
		private static final long serialVersionUID = -3113559244582188172L;
		public Stopped() {
			super(IDBASE+3, "Stopped");
		}
	}
	
	public EnmAgentStatus() {}
	
	public EnmAgentStatus(int key, String name) {
		super(key, name);
	}		
}
