/*
 * Declares the one operation that checks a TaskBobjXi40 against a validateFor code and reports
 * failure as an AgileException.
 */
package com.zendenia.bobjxi40.validation;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.core.exceptions.AgileException;

public interface IValidationBobjXi40Mgr {
	public void validate(int validateFor, TaskBobjXi40 task) throws AgileException;
}
