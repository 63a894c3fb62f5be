// Stand-in for the host's job framework: how a step ended.
package com.weldero.server.job.step;

public enum StepStatus {
	COMPLETED, FAILED
}
