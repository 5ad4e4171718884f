/*
 * Validates a single entity at a given level, reporting failure with an AgileValidationException.
 */
package com.zendenia.core.validation;

import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.runtime.AgileEntity;

public interface IValidationMgr {

	public void validateObject(int level, AgileEntity entity) throws AgileValidationException;

}
