/*
 * Checks an ObjConfigurationBobjXi40: the generic object checks run first, then the username, the
 * decrypted password and the CMS name must each be present. For DELETE, the configuration must
 * also have no tasks. Failures of these checks are reported as AgileValidationException.
 */
package com.zendenia.bobjxi40.validation;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.validation.ValidationMgr;
import com.zendenia.core.validation.ValidationUtil;
import com.zendenia.util.Assert;
import com.zendenia.util.DataEncrypter;

import java.util.Collection;

public class ValidationConfigurationBobjXi40Mgr extends ValidationMgr implements IValidationConfigurationBobjXi40Mgr {

	public void validate(int validateFor, ObjConfigurationBobjXi40 configuration) throws AgileValidationException {
		Assert.isNotNull(configuration, "Cannot have a null Obj as parameter");
		validate(validateFor, (Obj) configuration);		
		ValidationUtil.isNotBlankString(
				configuration.getUsername(), "Username required");
		// The stored password is decrypted first and the result must be non-null. A validation
		// failure is rethrown unchanged, while any other AgileException from decryption is
		// wrapped, so callers only have to handle AgileValidationException.
		try {
			ValidationUtil.isNotNull(DataEncrypter.getInstance().decryptString(
					configuration.getPassword()), "Password required");
		} catch (AgileValidationException e) {
			throw e;
		} catch (AgileException e) {
			throw new AgileValidationException("Error decrypting password for validation",e);
		}
	
		ValidationUtil.isNotBlankString(
				configuration.getCmsName(), "CMS required");
		// With DELETE, the configuration fails while any task still refers to it. The message
		// lists each task UUID on its own line.
		if (validateFor == DELETE) {
			Collection<TaskBobjXi40> tasks = configuration.getTasks();
			if (tasks.size() > 0) {
				String errorMessage = "Specified configuration cannot be deleted because is used by: ";
				for (TaskImplementation taskBase : tasks) {
					errorMessage += "\n" + taskBase.getUuid();
				}
				throw new AgileValidationException(errorMessage);
			}
		}
	}

}
