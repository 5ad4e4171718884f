package com.zendenia.core.processor;

import com.zendenia.core.enumeration.EnmInstanceStatus;

/**
 * Status of resource unit when it exits execution
 * 
 * 
 */
public enum ProcessorStatus {

	///////////////////////////////////
	// Possible Statuses for execution
	///////////////////////////////////
	OK("OK", EnmInstanceStatus.SUCCESS, 0), FAILURE("Failure",
			EnmInstanceStatus.FAILURE, 100), ABORTED("Aborted",
			EnmInstanceStatus.ABORTED, 101), CANCELLED("Cancelled",
			EnmInstanceStatus.CANCELLED, 102), TRUE("True",
			EnmInstanceStatus.TRUE, 103), FALSE("False",
			EnmInstanceStatus.FALSE, 104);

	///////////////////////////////////
	// Status fields
	///////////////////////////////////
	private String name;
	private EnmInstanceStatus istatus;
	private Integer exitCode;

	/**
	 * Builds a processors status given these inputs.
	 * 
	 * @param status
	 *            from the processor for clean display of status
	 * @param istatus
	 *            maps the processors status to the instance status
	 * @param exitCode
	 *            (if applicable) maps the exit code to a status
	 */
	private ProcessorStatus(String status, EnmInstanceStatus istatus,
			Integer exitCode) {
		this.name = status;
		this.istatus = istatus;
		this.exitCode = exitCode;
	}

	/**
	 * Returns the processors status name
	 * 
	 * @return String formatted name
	 */
	@Override
	public String toString() {
		// Returns the display name, not the constant name, so valueOf(toString()) fails for every
		// constant except OK.
		return name;
	}

	/**
	 * Returns the instance status that is associated with the processor status
	 * 
	 * @return <code>EnmInstanceStatus</code> that is chosen when instance obj
	 *         is saved
	 */
	public EnmInstanceStatus getEnmInstanceStatus() {
		return istatus;
	}

	/**
	 * Returns the exit code for this status
	 * 
	 * @return integer status code
	 */
	public Integer getExitCode() {
		return exitCode;
	}
}
