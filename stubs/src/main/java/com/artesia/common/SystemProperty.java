// Stand-in for the host SDK (Media Manager): where the host's files lie, from TEAMS_HOME
// (a system property of that name first, else the environment variable).
package com.artesia.common;

public class SystemProperty {
	public static String getTeamsHome() {
		return System.getProperty("TEAMS_HOME", System.getenv("TEAMS_HOME"));
	}
}
