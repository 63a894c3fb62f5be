// Stand-in for the host's job framework: the values a job's steps share, by key.
package com.weldero.job;

import java.util.HashMap;
import java.util.Map;

public class JobContext {
	private final Map<String, Object> data = new HashMap<>();

	public Map<String, Object> getData() {
		return data;
	}
}
