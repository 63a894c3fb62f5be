// Stand-in for the SQL Server JDBC driver: takes the plug-in's
// "jdbc:sqlserver://host:port;user=..;password=..;database=.." and hands it on to the
// stand-in host database, an H2 server at that host and port.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {
	private static final String PREFIX = "jdbc:sqlserver:";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] parts = url.substring(PREFIX.length()).split(";");
		Properties settings = new Properties();
		for (int i = 1; i < parts.length; i++) {
			String[] pair = parts[i].split("=", 2);
			settings.setProperty(pair[0].trim().toLowerCase(), pair.length > 1 ? pair[1] : "");
		}
		return DriverManager.getConnection("jdbc:h2:tcp:" + parts[0] + "/" + settings.getProperty("database"),
				settings.getProperty("user"), settings.getProperty("password"));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// Gives no properties, where the real driver describes its connection properties.
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		// A fixed 1.0, not the real driver's own version.
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
