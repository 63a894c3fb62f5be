/*
 * Forwards an asset id, recipient arrays, subject and body to
 * `MediaManagerImportUtil.exportAssetURL`.
 */
package com.weldero.jti.ams.pdf.impl;

import com.artesia.security.SecuritySession;
import com.weldero.jti.ams.pdf.util.MediaManagerRestUtil;
import com.weldero.jti.ams.pdf.util.MediaManagerImportUtil;

/**
 * Static helper that sends an asset's URL by mail through MediaManagerImportUtil.
 */
public class RestAPIExportURL extends MediaManagerRestUtil {

	public static void exportAssetURL(SecuritySession securitySession, String asset_id, String[] mailTo, String[] mailCC, String mailSubject,String mailBody) throws Exception {
	    MediaManagerImportUtil mediaManagerImportUtil = new MediaManagerImportUtil();
		// Constructing this instance reassigns the shared static targets in
		// `RestAPIImportWithTemplate` before the export call.
		new RestAPIImportWithTemplate();
		mediaManagerImportUtil.exportAssetURL(securitySession, asset_id, mailTo, mailCC, mailSubject, mailBody);
    }
}
