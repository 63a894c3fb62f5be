// Stand-in for the host's job framework: a step of a job, which the host runs.
package com.weldero.server.job.step;

import com.artesia.common.exception.BaseTeamsException;
import com.artesia.security.SecuritySession;
import com.weldero.job.JobContext;

public abstract class BaseStep {
	public abstract StepStatus executeStep(JobData jobData, JobContext jobContext, SecuritySession securitySession)
			throws BaseTeamsException;

	protected Object getDataFromContext(String key, JobContext jobContext) {
		return jobContext.getData().get(key);
	}
}
