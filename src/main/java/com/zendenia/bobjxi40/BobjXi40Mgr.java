/*
 * Manages the links between a BusinessObjects task, its configuration, its SAP prompts and their
 * prompt values, by checking arguments for null and then delegating to the domain objects. Only
 * getConfiguration uses baseMgr, and only when a reload is requested, to fetch the task again by
 * its UUID. The executionUnitMgr and baseMgr dependencies are injected through setters. The shown
 * methods never read executionUnitMgr. The add and remove methods change the objects in memory and
 * do not save them here.
 */
package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.util.Assert;

import java.util.Set;

public class BobjXi40Mgr implements IBobjXi40Mgr {

	private IExecutionUnitMgr executionUnitMgr;
	
	private IBaseMgr baseMgr;
	
	/**
	 * Attaches the task to the configuration through the configuration's own addTask, so the
	 * configuration side decides how the link is stored.
	 */
	public void addConfiguration(ObjConfigurationBobjXi40 configuration,
			TaskBobjXi40 task) {
		Assert.isNotNull(configuration,
				"Cannot have a null Obj as parameter");
		Assert.isNotNull(task,
				"Cannot have a null Obj as parameter");
		configuration.addTask(task);
	}

	/**
	 * When isReloadObject is true, the task is fetched again by UUID through baseMgr, so the
	 * configuration returned matches the stored state rather than the caller's copy. This path
	 * needs baseMgr to have been set. When it is false, the configuration is read straight from
	 * the given task.
	 */
	public ObjConfigurationBobjXi40 getConfiguration(TaskBobjXi40 task,boolean isReloadObject) throws AgileException {
		Assert.isNotNull(task,
				"Cannot have a null Obj as parameter");
		ObjConfigurationBobjXi40 configuration = null;
		TaskBobjXi40 refreshedTask = null;
		
		if(isReloadObject)
			refreshedTask = getBaseMgr().findByUuid(task);
		else
			refreshedTask = task;
		
		configuration = refreshedTask.getConfiguration();
		return configuration;
	}

	/**
	 * Mirrors addConfiguration: the configuration's removeTask drops the link, and nothing is
	 * deleted from storage here.
	 */
	public void removeConfiguration(ObjConfigurationBobjXi40 configuration,
			TaskBobjXi40 task) {
		Assert.isNotNull(configuration,
				"Cannot have a null Obj as parameter");
		Assert.isNotNull(task,
				"Cannot have a null Obj as parameter");
		configuration.removeTask(task);

	}

	public Set<SAPPromptValue> getPromptValues(SAPPrompt prompt) {
		Assert.isNotNull(prompt,
				"Cannot have a null Obj as parameter");
		return prompt.getPromptValues();
	}

	public void addPrompt(TaskBobjXi40 task, SAPPrompt prompt) {
		Assert.isNotNull(task,
				"Cannot have a null Obj as parameter");
		Assert.isNotNull(prompt,
				"Cannot have a null Obj as parameter");
		task.addPrompt(prompt);
	}

	public void addPromptValue(SAPPrompt prompt, SAPPromptValue value) {
		Assert.isNotNull(value,
				"Cannot have a null Obj as parameter");
		Assert.isNotNull(prompt,
				"Cannot have a null Obj as parameter");
		prompt.addPromptValue(value);

	}

	/**
	 * Empties the task's prompt collection in place. The DAO exceptions it declares are not raised
	 * by this body.
	 */
	public void removePrompts(TaskBobjXi40 task) throws AgileNoResultException,
			AgileDaoException {
		Assert.isNotNull(task,
				"Cannot have a null Obj as parameter");
		task.getPrompts().clear();
	}

	/**
	 * Empties the prompt's value collection in place, leaving the prompt itself attached to its
	 * task.
	 */
	public void removePromptValues(SAPPrompt prompt)
			throws AgileNoResultException, AgileDaoException {
		Assert.isNotNull(prompt,
				"Cannot have a null Obj as parameter");
		prompt.getPromptValues().clear();
	}

	/**
	 * @return the executionUnitMgr
	 */
	public IExecutionUnitMgr getExecutionUnitMgr() {
		return executionUnitMgr;
	}

	/**
	 * @param executionUnitMgr
	 *            the executionUnitMgr to set
	 */
	public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
		this.executionUnitMgr = executionUnitMgr;
	}

	/**
	 * @return the baseMgr
	 */
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	/**
	 * @param baseMgr the baseMgr to set
	 */
	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}
}
