package com.zendenia.bobj40ds.api;

import java.util.Set;

import com.zendenia.core.variable.IVariable;

/**
 * A task that runs one batch job of a repository.
 */
public interface ITaskBobj40Ds {

	IObjConfigurationBobj40Ds getConfiguration();

	/** The batch job's name; its expanded value is used, matched case-sensitively. */
	IVariable getJobName();

	/** The system configuration to run with; its expanded value is used. */
	IVariable getSystemConfiguration();

	/** Values for the job's global variables, matched to them by name regardless of case. */
	Set<? extends IObjGlobalVarBobj40Ds> getGlobalVars();
}
