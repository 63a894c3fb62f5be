package com.weldero.jti.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * The Class MediaManagerRestUtil.
 */
public class MediaManagerRestUtil {

	private static final Log log = LogFactory.getLog(MediaManagerRestUtil.class);
	
	
	/** The user id. */
	private String userId;

	/** The password. */
	private String password;

	/** The API version. */
	private String version;

	/** The media manager url. */
	private String mediaManagerUrl;

	/** The root target. */
	private WebTarget rootTarget;

	/** The session target. */
	private WebTarget sessionTarget;

	/** The security session. */
	private SecuritySession securitySession;
	
	/**
	 * Static, so one value is shared by every instance and thread.
	 */
	public static long securitySessionID = 0;

	/** The Constant CSRF_HEADER_KEY. */
	public static final String CSRF_HEADER_KEY = "X-Requested-By";

	/**
	 * Instantiates a new media manager rest util.
	 */
	public MediaManagerRestUtil() {
		// A missing mm.properties becomes a RuntimeException. A missing USER_ID, PASSWORD or
		// VERSION makes trim() throw NullPointerException. MEDIAMANAGER_URL is used untrimmed.
		try (FileInputStream in = new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties")) {
			Properties properties = new Properties();
			properties.load(in);
			userId = properties.getProperty("USER_ID").trim();
			password = properties.getProperty("PASSWORD").trim();
			mediaManagerUrl = properties.getProperty("MEDIAMANAGER_URL");
			version = properties.getProperty("VERSION").trim();

			log.error("UserId id is " + userId);

		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		try {
			Client client = ClientBuilder.newClient();
			client.register(MultiPartFeature.class);
			// The API path is fixed at v5. The VERSION property read above is not used for this
			// target.
			rootTarget = client.target(URI.create(mediaManagerUrl + "/otmmapi/v5"));

			this.sessionTarget = this.getRootTarget().path("/sessions");
			log.error("session Root target is " + sessionTarget);

		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException("Initialization failed!", e);
		}
	}

	/**
	 * Gets the user id.
	 *
	 * @return the user id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Sets the user id.
	 *
	 * @param userId
	 *            the new user id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 *
	 * @param password
	 *            the new password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Gets the media manager url.
	 *
	 * @return the media manager url
	 */
	public String getMediaManagerUrl() {
		return mediaManagerUrl;
	}

	/**
	 * Sets the media manager url.
	 *
	 * @param mediaManagerUrl
	 *            the new media manager url
	 */
	public void setMediaManagerUrl(String mediaManagerUrl) {
		this.mediaManagerUrl = mediaManagerUrl;
	}

	/**
	 * Gets the root target.
	 *
	 * @return the root target
	 */
	public WebTarget getRootTarget() {
		return rootTarget;
	}

	/**
	 * Sets the root target.
	 *
	 * @param rootTarget
	 *            the new root target
	 */
	public void setRootTarget(WebTarget rootTarget) {
		this.rootTarget = rootTarget;
	}

	/**
	 * Gets the security session.
	 *
	 * @return the security session
	 */
	public SecuritySession getSecuritySession() {
		return securitySession;
	}

	/**
	 * Sets the security session.
	 *
	 * @param securitySession
	 *            the new security session
	 */
	public void setSecuritySession(SecuritySession securitySession) {
		this.securitySession = securitySession;
	}

	/**
	 * Posts the username and password as a form to /sessions. On status 200 it returns the
	 * JSESSIONID cookie, otherwise null. If a 200 response has no JSESSIONID cookie, logging its
	 * name throws NullPointerException.
	 */
	public NewCookie createSession() {
		NewCookie sessionCookie = null;
		Form form = new Form();
		// Get Session
		form.param("username", getUserId());
		form.param("password", getPassword());
		Invocation.Builder builder = sessionTarget.request(MediaType.APPLICATION_JSON_TYPE);
		Response response = builder.post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED));
		if (response.getStatus() == 200) {
			
			log.error("Response is  "+ response);
			
			Map<String, NewCookie> cookies = response.getCookies();
			sessionCookie = cookies.get("JSESSIONID");
			
			log.error("Cookie is "+ sessionCookie.getName());
			// readEntity consumes the body, and here it is read only for logging.
			String sessionRequestResponse = response.readEntity(String.class);
			log.error("Security session response is "+ sessionRequestResponse);
		}
		response.close();
		return sessionCookie;
	}

	/**
	 * Sends DELETE to /sessions with the given cookie to end that session. The caller owns the
	 * returned Response and should close it.
	 */
	public Response deleteSession(NewCookie sessionCookie) {
		Invocation.Builder builder = sessionTarget.request(MediaType.APPLICATION_JSON_TYPE);
		return builder.cookie(sessionCookie).delete();
	}

	/**
	 * Static accessors for the shared security session id, which are independent of any instance.
	 */
	public static long getSecuritySessionID() {
		return securitySessionID;
	}

	public static void setSecuritySessionID(long securitySessionID) {
		MediaManagerRestUtil.securitySessionID = securitySessionID;
	}
}
