/*
 * Extends the session-based REST helper with asset upload, import-job lookup and emailing of an
 * asset link against the media manager API. importAsset reads the OTDS resource id from
 * mm.properties and asks the platform's authentication service for a ticket for that resource on
 * behalf of the given SecuritySession. It then posts a multipart upload with a PDF manifest.
 * getImportAssetDetails and exportAssetURL instead open a user and password session through
 * createSession, make one call with its cookie, and then delete that session.
 */
package com.weldero.jti.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;
import com.artesia.security.session.OtdsSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The Class MediaManagerImportUtil.
 */
public class MediaManagerImportUtil extends MediaManagerRestUtil {

	/** The OTDS resource id. */
	private String resourceId;

	/** The jobs target. */
	private final WebTarget importTarget = getRootTarget().path("/jobs");

	/** The renditions target. */
	private final WebTarget renditionTarget = getRootTarget().path("/renditions");

	/** The assets target. */
	private final WebTarget assetTarget = getRootTarget().path("/assets");

	/**
	 * The WebTargets above use getRootTarget(), which the superclass constructor sets before these
	 * field initializers run.
	 */
	private static final Log log = LogFactory.getLog(MediaManagerImportUtil.class);

	/**
	 * Uploads the file into parentFolderId as a PDF, authenticating with an OTDS ticket rather
	 * than a session cookie. It returns the response body.
	 */
	public String importAsset(String uploadFilePathName, SecuritySession securitySession, String parentFolderId)
			throws ClientProtocolException, IOException {
		// Only RESOURCE_ID is read here; the server URL and version come from the inherited root
		// target.
		try (FileInputStream in = new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties")) {
			Properties properties = new Properties();
			properties.load(in);
			resourceId = properties.getProperty("RESOURCE_ID").trim();
			log.error("Resource Id is "+ resourceId);
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}

		CloseableHttpClient client = HttpClientBuilder.create().build();

		UUID uuid = UUID.randomUUID();
		// The boundary is set on both the builder and the Content-Type header, which must agree.
		String multiPartDataBoundary = uuid.toString();

		File file = new File(uploadFilePathName);

		// Build the request
		OtdsSession otds = new OtdsSession();
		// assetTarget is the root target, which MediaManagerRestUtil fixes at /otmmapi/v5, plus
		// /assets.
		HttpPost post = new HttpPost(this.assetTarget.getUri());

		// Get OTDS session ticket
		log.error("OTDS ticket is " + otds.getTicket());
		OtdsSession otdsTicket = null;
		try {
			com.artesia.security.session.services.AuthenticationServices session = com.artesia.security.session.services.AuthenticationServices.getInstance();
			// Any failure while getting the ticket is wrapped in IOException, so callers handle
			// ticket and upload errors as one checked type.
			otdsTicket = session.requestTicketForOtdsResource(this.getResourceId(), securitySession);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("OTDS ticket request failed", e);
		}

		log.error("OtdsSession otdsTicket received: " + (otdsTicket != null));
		// The OTDS ticket takes the place of the JSESSIONID cookie used by AssetImporterServices,
		// and X-requested-by carries the security session id as a string.
		post.addHeader("OTDSTicket", otdsTicket.getTicket());
		post.addHeader("X-requested-by", String.valueOf(securitySession.getId()));
		post.addHeader("Content-Type", "multipart/form-data; boundary=" + multiPartDataBoundary);

		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		multipartEntityBuilder.setBoundary(multiPartDataBoundary);

		// No import template part is sent here, and the folder comes from the caller.
		multipartEntityBuilder.addPart("parent_folder_id", new StringBody(parentFolderId));
		multipartEntityBuilder.addPart("no_content", new StringBody("false"));

		String manifest = createManifestJSONObj(file.getName());

		multipartEntityBuilder.addPart("manifest", new StringBody(manifest, ContentType.APPLICATION_JSON));

		// The file is always sent as application/pdf, matching the fixed file_type in the
		// manifest, whatever its extension.
		FileBody filebody = new FileBody(file, "application/pdf");

		multipartEntityBuilder.addPart("files", filebody);

		HttpEntity multipartEntity = multipartEntityBuilder.build();

		post.setEntity(multipartEntity);
		HttpResponse response = client.execute(post);

		String responseBody = EntityUtils.toString(response.getEntity());
		client.close();
		return responseBody;

	}

	/**
	 * Reads the assets of an import job, in a session of its own, and returns the response body.
	 */
	public String getImportAssetDetails(String jobId, SecuritySession securitySession) {
		// A fresh session is opened for this single GET and deleted afterwards, so it does not
		// outlive the call.
		NewCookie sessionCookie = createSession();
		Response response = this.importTarget.path(jobId).path("/assets").request(MediaType.APPLICATION_JSON_TYPE)
				.cookie(sessionCookie).get();
		// The body is returned as raw JSON text, and the status code is not checked.
		String assetDetails = response.readEntity(String.class);
		log.error("Import job " + jobId + " assets: " + assetDetails);
		// deleteSession returns a Response that is closed at once to release its connection.
		deleteSession(sessionCookie).close();
		return assetDetails;
	}

	/**
	 * Mails the URL of the asset's contents, at the end of the body, in a session of its own.
	 */
	public void exportAssetURL(SecuritySession securitySession, String assetId, String[] mailTo, String[] mailCC,
			String mailSubject, String mailBody) {
		JSONArray toList = new JSONArray();
		toList.addAll(Arrays.asList(mailTo));
		JSONArray ccList = new JSONArray();
		// Both address arrays are copied into JSON arrays, and an empty array gives an empty to or
		// cc list.
		ccList.addAll(Arrays.asList(mailCC));
		JSONObject mail = new JSONObject();
		mail.put("to", toList);
		mail.put("cc", ccList);
		mail.put("subject", mailSubject);
		// A space and the asset's contents URL are appended, e.g. "See file" and asset A1 give
		// "See file <root>/assets/A1/contents".
		mail.put("body", mailBody + " " + this.assetTarget.path(assetId).path("/contents").getUri());

		NewCookie sessionCookie = createSession();
		// The mail is posted as JSON to the root target's /email path with the new session's
		// cookie, and only the status is logged.
		Response response = getRootTarget().path("/email").request(MediaType.APPLICATION_JSON_TYPE)
				.cookie(sessionCookie).post(Entity.entity(mail.toJSONString(), MediaType.APPLICATION_JSON_TYPE));
		log.error("Email response code : " + response.getStatus());
		response.close();
		deleteSession(sessionCookie).close();
	}

	/**
	 * Same manifest shape as in AssetImporterServices but with file_type fixed, e.g.
	 * {"upload_manifest":{"master_files":[{"file":{"file_name":"a.pdf","file_type":"application/pdf"}}]}}.
	 */
	private static String createManifestJSONObj(String fileName) {

		String manifestResult = "";

		// Create master files list arraylist and master_files object
		JSONArray filesList = new JSONArray();
		JSONObject filedata = new JSONObject();
		JSONObject file = new JSONObject();
		JSONObject masterFile = new JSONObject();
		JSONObject manifest = new JSONObject();

		filedata.put("file_name", fileName);
		filedata.put("file_type", "application/pdf");

		// Add file entry
		file.put("file", filedata);

		filesList.add(file);
		masterFile.put("master_files", filesList);
		manifest.put("upload_manifest", masterFile);
		manifestResult = manifest.toJSONString();

		// json-simple writes '/' as "\/", so the escape is undone after serialization.
		manifestResult = manifestResult.replace("\\/", "/");

		return manifestResult;

	}

	/**
	 * Builds the same nested id, type and value JSON as AssetImporterServices.createMetadataObj.
	 */
	private static JSONObject createMetadataObj(String id, String idType, String value, String valueType) {
		JSONObject metadata = new JSONObject();
		JSONObject valueObj = new JSONObject();
		JSONObject innerValueObj = new JSONObject();
		valueObj.put("type", valueType);
		valueObj.put("value", value);
		innerValueObj.put("value", valueObj);

		metadata.put("id", id);
		metadata.put("type", idType);
		metadata.put("value", innerValueObj);
		return metadata;
	}

	/**
	 * Each importAsset call sets this from RESOURCE_ID, so a value given to setResourceId is
	 * overwritten on the next upload.
	 */
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

}
