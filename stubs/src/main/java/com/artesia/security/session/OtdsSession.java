// Stand-in for the host SDK (Media Manager): a ticket of its sign-in service (OTDS).
package com.artesia.security.session;

public class OtdsSession {
	private String ticket;

	public OtdsSession() {
	}

	public OtdsSession(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket() {
		return ticket;
	}
}
