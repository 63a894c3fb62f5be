/*
 * Holds a database user name and password as plain strings, set either through the two-argument
 * constructor or through the setters after the empty constructor.
 */
package com.weldero.jti.ams.pdf.model;

public class DBCredentials {
	private String dbUserName;
	private String dbpassword;

	public DBCredentials(String dbUserName, String dbpassword) {
		this.dbUserName = dbUserName;
		this.dbpassword = dbpassword;
	}

	public DBCredentials() {

	}

	public String getDBUserName() {
		return dbUserName;
	}

	public void setDBUserName(String userName) {
		dbUserName = userName;
	}


	public String getDBPassword() {
		return dbpassword;
	}

	public void setDBPassword(String userPassword) {
		dbpassword = userPassword;
	}

}
