package com.zendenia.bobj40ds.api.sp3;

import com.acta.rw.JobIdentity;
import com.zendenia.bobj40ds.api.IBoxiContext;

/**
 * Holds the identity of the launched Data Services job.
 */
public class BoxiContext implements IBoxiContext {
	
	private JobIdentity jobIdentity;

	public void setJobIdentity(JobIdentity jobIdentity) {
		this.jobIdentity = jobIdentity;
	}

	public JobIdentity getJobIdentity() {
		return jobIdentity;
	}
}
