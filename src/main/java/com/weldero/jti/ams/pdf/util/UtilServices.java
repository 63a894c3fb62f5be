package com.weldero.jti.ams.pdf.util;

import com.artesia.common.encryption.common.EncryptionException;
import com.weldero.jti.ams.pdf.model.DBCredentials;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Small helpers shared by the jobs.
 */
public class UtilServices {

	/**
	 * Reads the database login from the host's security settings file, a key=value file with
	 * DB_USER_NAME and DB_PASSWORD.
	 */
	public static DBCredentials getAuthenticationData(String cfgFile) throws IOException, EncryptionException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(cfgFile)) {
			properties.load(in);
		}
		return new DBCredentials(properties.getProperty("DB_USER_NAME"), properties.getProperty("DB_PASSWORD"));
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
