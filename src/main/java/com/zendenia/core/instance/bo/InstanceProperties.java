package com.zendenia.core.instance.bo;

import com.zendenia.core.runtime.AgileEntity;

/**
 * Properties stored for one instance, which is referenced by its uuid rather than by a mapped
 * link.
 */
public class InstanceProperties extends AgileEntity {

	private String instanceUuid;

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}

}
