/*
 * Logs in to the media manager REST API with the user id and password from mm.properties and
 * returns the resulting Sessions object. authenticateToOTMM posts the credentials as a URL-encoded
 * form to the sessions endpoint and lets RestTemplate map the JSON body to Sessions. It then
 * stores on that object the JSESSIONID cut from the first Set-Cookie header, which
 * AssetImporterServices.importAsset later sends as its cookie.
 */
package com.weldero.jti.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.weldero.jti.ams.pdf.model.Sessions;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class AuthenticationServices {
	
	private static Logger log = LoggerFactory.getLogger(AuthenticationServices.class);
	UtilServices utilServices = new UtilServices();
	RestTemplate restTemplate = new RestTemplate();
    private String userId;
	private String password;
	private String mediaManagerURL;
	private String version;
	
	public Sessions authenticateToOTMM(){
		// Settings are reloaded on every call and overwrite the fields; a missing key throws
		// NullPointerException at trim().
		try (FileInputStream in = new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties")) {
			Properties properties = new Properties();
			properties.load(in);
			userId = properties.getProperty("USER_ID").trim();
			password = properties.getProperty("PASSWORD").trim();
			mediaManagerURL = properties.getProperty("MEDIAMANAGER_URL").trim();
			version = properties.getProperty("VERSION").trim();
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}	
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		MultiValueMap<String, String> requestFormData = new LinkedMultiValueMap<String, String>();
		requestFormData.add("username", userId);
		requestFormData.add("password", password);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(requestFormData,
				requestHeaders);
		try {
			HttpEntity<Sessions> response = restTemplate.postForEntity(mediaManagerURL+"/otmmapi/"+version+"/sessions", request, Sessions.class);		
			Sessions sessionsObj = response.getBody();
			HttpHeaders resHeaders = response.getHeaders();
			// Only the first Set-Cookie header is read, so the session cookie must come first when
			// the server sets several.
			String cookie = resHeaders.getFirst(HttpHeaders.SET_COOKIE);
			log.error("Sessions response is " + response);

			// Take the cookie value between the first '=' and the first ';', or the end
			String jSessionId = "";
			if (!utilServices.isNullOrEmpty(cookie)) {
				// For "JSESSIONID=ABC123; Path=/; HttpOnly" the substring runs from after the
				// first '=' to the first ';', giving ABC123; with no ';' it runs to the end, and a
				// missing header leaves the empty string.
				jSessionId = cookie.substring(cookie.indexOf("=")+1, cookie.contains(";") ? cookie.indexOf(";") : cookie.length());
			}

			sessionsObj.setJSessionID(jSessionId);
			return sessionsObj;
		} catch (HttpServerErrorException | HttpClientErrorException e) {
			log.error("Failed while Authentication with error" + e.getResponseBodyAsString());
			// Client and server errors alike are rethrown as HttpServerErrorException with the
			// original status code, after the error body is logged.
			throw new HttpServerErrorException(e.getStatusCode());
		}

	}
}
