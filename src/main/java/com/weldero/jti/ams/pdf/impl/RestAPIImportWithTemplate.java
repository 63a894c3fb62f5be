/*
 * Offers two static operations over `MediaManagerImportUtil`. One imports a file into the folder
 * named by `FOLDER_ID` in `mm.properties` and returns the job id cut from the response text. The
 * other reads an import job's details and returns the first asset id. Each call first constructs
 * an instance, whose constructor reassigns class-wide static targets derived from
 * `getRootTarget()`.
 */
package com.weldero.jti.ams.pdf.impl;

import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;
import com.weldero.jti.ams.pdf.util.MediaManagerRestUtil;
import com.weldero.jti.ams.pdf.util.MediaManagerImportUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.ws.rs.client.WebTarget;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAPIImportWithTemplate extends MediaManagerRestUtil {
	/**
	 * Static, so every construction overwrites the targets seen by all instances and threads.
	 */
	private static WebTarget	importTarget, renditionTarget;

	private static final Log	logger	= LogFactory
			.getLog(RestAPIImportWithTemplate.class);

	public RestAPIImportWithTemplate() {
		importTarget = getRootTarget().path("/importtemplates");
		renditionTarget = getRootTarget().path("/renditions");
	}

	public static String importAsset(SecuritySession securitySession, String uploadFilePath)
			throws Exception {
		Properties properties = new Properties();
        String folderId;
		try (FileInputStream in = new FileInputStream(new StringBuilder().append(SystemProperty.getTeamsHome()).append("/data/config/mm.properties").toString())) {
			properties.load(in);
			// A missing `FOLDER_ID` makes `trim()` throw `NullPointerException`, which is not
			// caught here.
			folderId = properties.getProperty("FOLDER_ID").trim();
			logger.error(new StringBuilder("Resource Id is ").append(folderId).toString());
		} catch (IOException ex) {
		      throw new RuntimeException("Initialization failed!", ex);
		}
		MediaManagerImportUtil mediaManagerImportUtil = new MediaManagerImportUtil();
		new RestAPIImportWithTemplate();
		String jobId = mediaManagerImportUtil.importAsset(uploadFilePath,securitySession,folderId);
		logger.error(new StringBuilder(" JOBId from resposne ").append(jobId).toString());
        // The id is taken from two characters after the last colon up to the last quote:
        // `{"job_id":"123"}` yields `123`, since `+2` skips the colon and the opening quote.
        jobId=jobId.substring(jobId.lastIndexOf(":")+2,jobId.lastIndexOf("\""));
       return jobId;
    }
	
	public static String getAssetDetails (String jobId, SecuritySession securitySession) throws Exception
	{
		MediaManagerImportUtil mediaManagerImportUtil = new MediaManagerImportUtil();
		new RestAPIImportWithTemplate();
		String assetResponse = mediaManagerImportUtil.getImportAssetDetails(jobId, securitySession);
		String asset_id="";

        try {
        	JSONObject assetResponseObj = new JSONObject(assetResponse);
        	JSONObject assetResourceObj = (JSONObject)assetResponseObj.get("assets_resource");
        	// `asset_list` holds JSON array text as a string, so it is parsed a second time below.
        	String asset_list_value = assetResourceObj.getString("asset_list");
        	JSONArray assetArray = new JSONArray(asset_list_value);
        	// Only the first asset is used. An empty array throws `JSONException`, which is
        	// logged, and the method returns an empty string.
        	JSONObject assetIdObj = assetArray.getJSONObject(0);
        	asset_id=assetIdObj.getString("asset_id");
        	logger.error(asset_id);
        } catch (JSONException e) {
            logger.error(e);
        }
        return asset_id;
	}
}
