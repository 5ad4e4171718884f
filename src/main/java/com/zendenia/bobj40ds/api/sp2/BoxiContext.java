/*
 * Holds the JobIdentity that startTask stores so that a later stopTask on the same context can
 * stop the job.
 */
package com.zendenia.bobj40ds.api.sp2;

import com.acta.rw.JobIdentity;
import com.zendenia.bobj40ds.api.IBoxiContext;

public class BoxiContext implements IBoxiContext {

	private JobIdentity jobIdentity;

	public void setJobIdentity(JobIdentity jobIdentity) {
		this.jobIdentity = jobIdentity;
	}

	public JobIdentity getJobIdentity() {
		return jobIdentity;
	}
}
