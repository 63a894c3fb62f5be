// Stand-in for the host SDK (Media Manager): the signed-in session the host hands to a job.
package com.artesia.security;

public class SecuritySession {
	private final long id;

	public SecuritySession(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
