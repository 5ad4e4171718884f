package com.zendenia.bobjxi40.enumeration;

import com.zendenia.core.enumeration.EnmType;

/**
 * Supported enumerations
 */
public class Enms {
	
	/**
	 * Task from BOBJ XI 40 object type.
	 */
	public static final EnmType TASK_BOBJ_XI_40 = new EnmType(1130, "Task Bobj XI 40", true);
	
	/**
	 * Configuration BOBJ XI 40 class.
	 */
	public static final EnmType CONFIG_BOBJ_XI_40 = new EnmType(3060, "Config Bobj XI 40", true);
	
	/**
	 * Prompt from BOBJ XI 40 object type.
	 */
	public static final EnmType PROMPT_BOBJ_XI_40 = new EnmType(5010, "Prompt Bobj XI 40", true);
	
	/**
	 * Prompt Value from BOBJ XI 40 object type.
	 */
	public static final EnmType PROMPT_VALUE_BOBJ_XI_40 = new EnmType(5020, "Prompt Value Bobj XI 40", true);
	
}
