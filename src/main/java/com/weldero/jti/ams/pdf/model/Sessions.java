package com.weldero.jti.ams.pdf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Sessions {
	
	/**
	 * Binds the JSON key session_resource to this field.
	 */
	@JsonProperty("session_resource")
	public SessionResource session_resource;
	
	/**
	 * Not read from the response body. AuthenticationServices fills it afterwards from the
	 * Set-Cookie header.
	 */
	String jSessionID;
	
	/**
	 * @param jSessionId the jSessionID to set
	 */
	public void setJSessionID(String jSessionId) {
		this.jSessionID = jSessionId;
	}
	/**
	 * @return the jSessionID
	 */
	public String getJSessionID() {
		return jSessionID;
	}
	
	
	/**
	 * @param session_resource the session_resource to set
	 */
	public void setSession_resource(SessionResource session_resource) {
		this.session_resource = session_resource;
	}
	/**
	 * @return the session_resource
	 */
	public SessionResource getSession_resource() {
		return session_resource;
	}
	
	@Override
	public String toString() {
		return "Sessions(session_resource=" + this.getSession_resource() + ", jSessionID="
				+ this.getJSessionID() + ")";
	}

}
