/*
 * Adds internal prompt lookups to the public configuration contract.
 */
package com.zendenia.bobjxi40.businesslogic;

import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.core.exceptions.AgileException;

import java.util.Set;

/**
 * Business logic internal API for Bobj XI 40
 * 
 */
public interface IBusinessLogicBobjXi40Internal extends IBusinessLogicBobjXi40 {
	
	/**
	 * The implementation returns the prompt's own value set, with no transaction.
	 */
	public Set<SAPPromptValue> getPromptValues(SAPPrompt prompt) throws AgileException;
	
	/**
	 * The implementation returns the task's own prompt set.
	 */
	public Set<SAPPrompt> getPrompts(TaskBobjXi40 task) throws AgileException;
    	
}
