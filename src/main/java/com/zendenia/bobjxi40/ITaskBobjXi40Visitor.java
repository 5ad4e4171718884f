/*
 * Declares a visitor extension with one callback that takes a BobjXi40 task and may throw
 * AgileException.
 */
package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;

/**
 * Visitor for BobjXi40 tasks.
 */
public interface ITaskBobjXi40Visitor extends IVisitor {
	void visitTaskBobjXi40(TaskBobjXi40 taskBobjXi40) throws AgileException;
}
