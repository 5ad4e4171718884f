package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;

import java.util.Set;

/**
 * Manages the configurations and prompts of BobjXi40 tasks.
 */
public interface IBobjXi40Mgr {

	/**
	 * This method adds a task to a Configuration object.
	 * 
	 * @param configuration
	 * @param task
	 */
	public void addConfiguration(ObjConfigurationBobjXi40 configuration,
			TaskBobjXi40 task);

	/**
	 * @param task
	 * @param isReloadObject
	 * @return
	 * @throws AgileException
	 */
	ObjConfigurationBobjXi40 getConfiguration(TaskBobjXi40 task, boolean isReloadObject) throws AgileException;

	public void removeConfiguration(ObjConfigurationBobjXi40 configuration,
			TaskBobjXi40 task);

	/**
	 * @param prompt
	 * @return
	 */
	Set<SAPPromptValue> getPromptValues(SAPPrompt prompt);

	/**
	 * @param task
	 * @param prompt
	 */
	public void addPrompt(TaskBobjXi40 task, SAPPrompt prompt);

	
	public void addPromptValue(SAPPrompt prompt, SAPPromptValue value);

	/**
	 * @param task
	 * @throws AgileNoResultException
	 * @throws AgileDaoException
	 */
	public void removePrompts(TaskBobjXi40 task)
			throws AgileNoResultException, AgileDaoException;

	
	public void removePromptValues(SAPPrompt prompt)
			throws AgileNoResultException, AgileDaoException;
}
