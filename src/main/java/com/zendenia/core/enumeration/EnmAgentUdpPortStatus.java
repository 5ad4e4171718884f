package com.zendenia.core.enumeration;

/**
 * 
 * This enumeration defines the allowed UDP port statuses for an {@link Agent}
 * while it is in the <em>starting</em> phase
 *
 */
public class EnmAgentUdpPortStatus extends AgileEnumeration {

	/**
	 * Derived from EnmDaemonType: 800 + 10 = 810, so keys are 811 and 812, just above 801 and 802.
	 */
	public static final int IDBASE = EnmDaemonType.IDBASE + 10;
	
	public static final EnmAgentUdpPortStatus FUNCTIONAL = new EnmAgentUdpPortStatus(IDBASE+1, "Functional");
	public static final EnmAgentUdpPortStatus NOT_FUNCTIONAL = new EnmAgentUdpPortStatus(IDBASE+2, "Not functional");
	
	public EnmAgentUdpPortStatus() {}
	
	private EnmAgentUdpPortStatus(int key, String name) {
		super(key, name);		
	}	
}
