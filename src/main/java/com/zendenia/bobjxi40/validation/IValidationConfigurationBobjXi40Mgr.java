/*
 * Declares the check applied to an ObjConfigurationBobjXi40 for a validateFor code, which fails
 * only with AgileValidationException.
 */
package com.zendenia.bobjxi40.validation;

import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.exceptions.AgileValidationException;

public interface IValidationConfigurationBobjXi40Mgr {
	public void validate(int validateFor, ObjConfigurationBobjXi40 configuration) throws AgileValidationException;
}
