package com.zendenia.bobj40ds.api;

import com.zendenia.core.variable.IVariable;

/**
 * A value that a task gives to one global variable of its job.
 */
public interface IObjGlobalVarBobj40Ds {

	/** The global variable's name, for example $G_DATE. */
	String getName();

	/** The value; its expanded text is passed, and an empty one passes no value. */
	IVariable getExpandedValue();
}
