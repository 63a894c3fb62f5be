/*
 * Holds a session's id, which Jackson fills from the JSON field "id".
 */
package com.weldero.jti.ams.pdf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Session {

	@JsonProperty("id")
	private String id;

	public String getId() {
		return id;
	}
}
