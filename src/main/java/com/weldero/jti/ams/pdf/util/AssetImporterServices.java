/*
 * Uploads one local file to the media manager REST API as a new asset, using the JSESSIONID cookie
 * and session id held in a Sessions object. importAsset reloads the server URL, API version,
 * target folder and import template from mm.properties on each call. It then builds a multipart
 * POST holding the folder, the template, a JSON upload manifest from createManifestJSONObj and the
 * file itself, and returns the raw response body as text.
 */
package com.weldero.jti.ams.pdf.util;

import com.artesia.common.SystemProperty;
import com.weldero.jti.ams.pdf.model.Sessions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetImporterServices {

	private static Logger log = LoggerFactory.getLogger(AssetImporterServices.class);
	
	/**
	 * These four fields are filled from mm.properties by each importAsset call and stay null
	 * before the first call.
	 */
	private String mediaManagerURL;
	private String version;
	private String folderId;
	private String templateId;

	public String importAsset(Sessions sessionsObj, String fileExtension, String fileName, String filePath)
			throws ClientProtocolException, IOException {
		// A read failure becomes a RuntimeException, and a missing key makes trim() throw
		// NullPointerException before any request is built.
		try (FileInputStream in = new FileInputStream(SystemProperty.getTeamsHome() + "/data/config/mm.properties")) {
			Properties properties = new Properties();
			properties.load(in);
			mediaManagerURL = properties.getProperty("MEDIAMANAGER_URL").trim();
			version = properties.getProperty("VERSION").trim();
			folderId = properties.getProperty("FOLDER_ID").trim();
			templateId = properties.getProperty("TEMPLATE_ID").trim();
		} catch (IOException ex) {
			throw new RuntimeException("Initialization failed!", ex);
		}
	
		CloseableHttpClient client = HttpClientBuilder.create().build();

		UUID uuid = UUID.randomUUID();
		// The random UUID is given to both the builder and the Content-Type header, so the two
		// boundary values must stay the same.
		String multiPartDataBoundary = uuid.toString();

		File file = new File(filePath);

		// Build the request
		HttpPost post = new HttpPost(mediaManagerURL + "/otmmapi/" + version + "/assets");
		// The cookie comes from the JSESSIONID that AuthenticationServices stores on Sessions, and
		// X-requested-by carries the session resource's id.
		post.addHeader("Cookie", "JSESSIONID=" + sessionsObj.getJSessionID());
		post.addHeader("X-requested-by", sessionsObj.getSession_resource().getSession().getId());
		post.addHeader("Content-Type", "multipart/form-data; boundary=" + multiPartDataBoundary);

		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		multipartEntityBuilder.setBoundary(multiPartDataBoundary);

		multipartEntityBuilder.addPart("parent_folder_id", new StringBody(folderId));
		multipartEntityBuilder.addPart("import_template_id", new StringBody(templateId));
		multipartEntityBuilder.addPart("no_content", new StringBody("false"));
		
		FileBody filebody = null;
		// Only pdf, zip and bmp map to a MIME type, and the comparison is case-sensitive, so "PDF"
		// matches none of them.
		if (fileExtension.equals("pdf"))
			filebody = new FileBody(file, "application/pdf");
		else if (fileExtension.equals("zip"))
			 filebody = new FileBody(file, "application/zip");
		else if (fileExtension.equals("bmp"))
			 filebody = new FileBody(file, "image/bmp");
		
		// The manifest names the file by its base name from File.getName(), not by the full
		// filePath.
		String manifest = createManifestJSONObj(file.getName(), fileExtension);

		multipartEntityBuilder.addPart("manifest", new StringBody(manifest, ContentType.APPLICATION_JSON));

		multipartEntityBuilder.addPart("files", filebody);

		HttpEntity multipartEntity = multipartEntityBuilder.build();

		post.setEntity(multipartEntity);
		log.error("Success 1");
		HttpResponse response = client.execute(post);
		log.error("Success 2");
		// The whole entity is read into a string before the client is closed; the status code is
		// not checked, so an error body is returned the same way as a success.
		String responseBody = EntityUtils.toString(response.getEntity());
		client.close();
		log.error("response " + responseBody);

		return responseBody;
	}
	
	/**
	 * Builds {"upload_manifest":{"master_files":[{"file":{"file_name":...,"file_type":...}}]}};
	 * for "report.pdf" with extension pdf the type is application/pdf, bmp gives image/bmp, and
	 * any other extension gives application/ plus the extension.
	 */
	private static String createManifestJSONObj(String fileName,String fileExtension) {

		String manifestResult = "";

		// Create master files list arraylist and master_files object
		JSONArray filesList = new JSONArray();
		JSONObject filedata = new JSONObject();
		JSONObject file = new JSONObject();
		JSONObject masterFile = new JSONObject();
		JSONObject manifest = new JSONObject();

		filedata.put("file_name", fileName);
		if (fileExtension.equals("bmp"))
			filedata.put("file_type", "image/"+fileExtension);
		else
			filedata.put("file_type", "application/"+fileExtension);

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
	 * Nests a typed value twice, e.g.
	 * {"id":id,"type":idType,"value":{"value":{"type":valueType,"value":value}}}.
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

}
