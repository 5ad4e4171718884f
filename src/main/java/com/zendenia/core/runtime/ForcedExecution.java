/*
 * Records one forced execution requested while a job is being created: an execution-unit uuid, a
 * force code and a top-group uuid. Unlike other entities, equality, hashing and toString all use
 * executionUnitUuid, not the entity's own uuid. Two records for the same unit are therefore equal
 * whatever their force codes, and a hash set keeps only one of them.
 */
package com.zendenia.core.runtime;

import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.repository.bo.IConnection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Object used to contain one forced execution during the job creation process
 * 
 */
@XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.PROPERTY)
public class ForcedExecution extends AgileEntity {
	private String executionUnitUuid;
	/**
	 * Defaults to NOT_ELECTED for the no-argument constructor; the full constructor overwrites it,
	 * with null if passed null.
	 */
	private EnmForceCode forceCode = EnmForceCode.NOT_ELECTED;
	private String topGroupUuid;

	/**
	 * The implicit super() still runs AgileEntity's initializers, so the entity uuid is generated
	 * even here.
	 */
	public ForcedExecution() {
		// empty
	}

	public ForcedExecution(String executionUnitUuid, IConnection agileSystem, EnmForceCode forceCode, String topGroupUuid) {
		super(agileSystem);
		this.executionUnitUuid = executionUnitUuid;
		this.forceCode = forceCode;
		this.topGroupUuid = topGroupUuid;
	}

	public String getExecutionUnitUuid() {
		return executionUnitUuid;
	}

	public void setExecutionUnitUuid(String executionUnitUuid) {
		this.executionUnitUuid = executionUnitUuid;
	}

	public EnmForceCode getForceCode() {
		return forceCode;
	}

	public void setForceCode(EnmForceCode forceCode) {
		this.forceCode = forceCode;
	}

	public String getTopGroupUuid() {
		return topGroupUuid;
	}

	public void setTopGroupUuid(String topGroupUuid) {
		this.topGroupUuid = topGroupUuid;
	}

	/**
	 * Overriding the equals method. Here the equals method checks for equality
	 * on the basis of executionUnitUuid field.
	 */
	public boolean equals(Object other) {
		// isAssignableFrom lets a subclass instance compare equal to a base instance with the same
		// unit uuid.
		if ((other == null) || !ForcedExecution.class.isAssignableFrom(other.getClass())) {
			return false;
		}

		if (this == other)
			return true;

		ForcedExecution that = (ForcedExecution) other;
		// Two records whose unit uuid is null count as equal, which matches the 0 hash below.
		if (this.getExecutionUnitUuid() == null) {
			if (that.getExecutionUnitUuid() == null) {
				return true;
			}
			return false;
		}
		return (this.getExecutionUnitUuid().equals(that.getExecutionUnitUuid()));
	}

	@Override
	public int hashCode() {
		// Hashes on the same field equals uses, so hash-based collections stay consistent when the
		// unit uuid is set and not changed afterwards.
		return (this.getExecutionUnitUuid() == null) ? 0 : this.getExecutionUnitUuid().hashCode();
	}

	/**
	 * Returns null when no unit uuid is set.
	 */
	public String toString() {
		return this.getExecutionUnitUuid();
	}
}
