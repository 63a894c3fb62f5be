/*
 * Holds the nested session object that Jackson reads from the JSON field "session".
 */
package com.weldero.jti.ams.pdf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionResource {

	@JsonProperty("session")
	private Session session;

	public Session getSession() {
		return session;
	}
}
