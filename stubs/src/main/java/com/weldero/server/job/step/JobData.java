// Stand-in for the host's job framework: the data of the job a step runs in.
package com.weldero.server.job.step;

public class JobData {
}
