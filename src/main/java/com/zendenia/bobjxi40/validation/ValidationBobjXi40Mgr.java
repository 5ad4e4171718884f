package com.zendenia.bobjxi40.validation;

import com.zendenia.bobjxi40.IBobjXi40Mgr;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.validation.ValidationMgr;
import com.zendenia.util.Assert;

public class ValidationBobjXi40Mgr extends ValidationMgr implements IValidationBobjXi40Mgr {		
	

	/**
	 * Runs the generic task checks, then the task's own checks, then requires a configuration
	 * unless validateFor is OBJECT.
	 */
	public void validate(int validateFor, TaskBobjXi40 task) throws AgileException {		
		Assert.isNotNull(task,"Cannot have a null Obj as parameter");	
		validate(validateFor,(TaskImplementation)task);				
		task.validate();
		// With OBJECT, a task without a configuration still passes.
		if(validateFor!=OBJECT) {		
			// bobjXi40Mgr must have been injected before this call. App fills it through
			// setBobjXi40Mgr.
			ObjConfigurationBobjXi40 config = getBobjXi40Mgr().getConfiguration(task,false);
			if(config==null) {
				throw new AgileValidationException("Need a configuration associated with this object");
			}					
		}		
	}

	private IBobjXi40Mgr bobjXi40Mgr;

	public IBobjXi40Mgr getBobjXi40Mgr() {
		return bobjXi40Mgr;
	}

	public void setBobjXi40Mgr(IBobjXi40Mgr bobjXi40Mgr) {
		this.bobjXi40Mgr = bobjXi40Mgr;
	}

	
}
