/*
 * Runs as a job step that merges the PDF assets named in the job context into one file and hands
 * that file on for import and mailing. It reads the mail fields and the `{assetIds}` list from the
 * context, database credentials from the Teams security config, and other settings from
 * `mm.properties`. It then looks up the ids in the UOIS table and collects the repository file of
 * each PDF row. PDFBox merges those files into a timestamped file, and
 * `DamAssetImporter.importAsset` receives that file's bare name together with the mail fields. The
 * database, merge and import stages run strictly in that order, each depending on values set by
 * the one before.
 */
package com.weldero.jti.ams.pdf.impl;

import com.artesia.asset.AssetIdentifier;
import com.artesia.common.SystemProperty;
import com.artesia.common.encryption.common.EncryptionException;
import com.artesia.common.exception.BaseTeamsException;
import com.artesia.security.SecuritySession;
import com.weldero.job.JobContext;
import com.weldero.job.context.ListContextWrapper;
import com.weldero.jti.ams.pdf.model.DBCredentials;
import com.weldero.jti.ams.pdf.util.DamAssetImporter;
import com.weldero.jti.ams.pdf.util.UtilServices;
import com.weldero.server.job.step.BaseStep;
import com.weldero.server.job.step.JobData;
import com.weldero.server.job.step.StepStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.ParseException;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class MergePDFJob extends BaseStep {
   
    private static final Log logger = LogFactory.getLog(MergePDFJob.class);
    
    /**
     * Returns COMPLETED, or FAILED when the database, merge or import step fails; then nothing
     * after that step runs.
     */
    public StepStatus executeStep(JobData jobData, JobContext jobContext,
            SecuritySession securitySession)
            throws BaseTeamsException {
        // Several of these settings are loaded below but only `DBHostname`, `database`,
        // `fromMailId` and `assetImportEndPoint` feed later steps.
        String DBHostname="", database="", username="", password="", hostname="", version="", folderId = "", assetImportEndPoint="", fromMailId="";
        String mailTo="",mailCC="",mailSubject="",mailBody="";
        logger.error(new StringBuilder("jobt context map ").append(jobContext.getData()).toString());
        // Each mail field is cast straight to `String`, so a context value of another type throws
        // `ClassCastException` before any work starts.
        mailTo=(String)getDataFromContext("{To}", jobContext);
        mailCC= (String)getDataFromContext("{CC}", jobContext);
        mailSubject= (String)getDataFromContext("{Subject}", jobContext);
        mailBody= (String)getDataFromContext("{Body}", jobContext);
        logger.error(String.valueOf(jobContext.getData()));  
        logger.error(new StringBuilder("Job Context data to string").append(jobContext.getData().toString()).toString());
        String mergedPDFFileName ="";
        DBCredentials dbcredentials = new DBCredentials();
        // The database user and password come from this file, not from the `USER_ID` and
        // `PASSWORD` entries of `mm.properties`.
        String fileLocation = new StringBuilder().append(SystemProperty.getTeamsHome())
				.append("/servers/TEAMS_SEC_Srv.cfg").toString();
   	// Starting with an empty list means a missing `{assetIds}` entry leaves zero ids rather than
   	// null.
   	List<AssetIdentifier> assetIdList = new ArrayList<AssetIdentifier>();
   	@SuppressWarnings("unchecked")
	ListContextWrapper<AssetIdentifier> listContextWrapperAssetIds = (ListContextWrapper<AssetIdentifier>) getDataFromContext("{assetIds}", jobContext);
	    if (null != listContextWrapperAssetIds) {
	        assetIdList = listContextWrapperAssetIds.getListData();
	        logger.error(new StringBuilder("assetID List ").append(assetIdList).toString());
	    }
		try {
			// A read or decryption failure is only printed, so the connection URL is then built
			// from a default-constructed `DBCredentials`.
			dbcredentials= UtilServices.getAuthenticationData(fileLocation);
		} catch (IOException | EncryptionException e1) {
			e1.printStackTrace();
		}  
        
        // An `IOException` here escapes as `RuntimeException` instead of returning FAILED. A
        // missing key makes `trim()` throw `NullPointerException`, which also escapes.
        try (FileInputStream in = new FileInputStream(new StringBuilder().append(SystemProperty.getTeamsHome())
				.append("/data/config/mm.properties").toString())) {
        Properties properties = new Properties();
        properties.load(in);
        DBHostname = properties.getProperty("DB_HOST_NAME").trim();
        database = properties.getProperty("DATABASE").trim();
        username = properties.getProperty("USER_ID").trim();
        password = properties.getProperty("PASSWORD").trim();
        hostname = properties.getProperty("MEDIAMANAGER_URL").trim();
        version = properties.getProperty("VERSION").trim();
        folderId = properties.getProperty("FOLDER_ID").trim();  
        fromMailId= properties.getProperty("FROM_MAIL_ID").trim();
        assetImportEndPoint= properties.getProperty("ASSET_IMPORT_END_POINT").trim();
        logger.error(new StringBuilder( "assetImportEndPoint ").append(assetImportEndPoint).toString());
        }
        catch (IOException ex) {
            throw new RuntimeException("Initialization failed!", ex);
        }
        
        ArrayList<File> pdfList = new ArrayList<File>();

        PDFMergerUtility PDFmerger = new PDFMergerUtility();
        String assetRepoLocation = "";
        String filename="";
        try
        {
        	Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");  
        	String url = new StringBuilder().append("jdbc:sqlserver:").append(DBHostname).append(";")
        								.append("user=").append(dbcredentials.getDBUserName()).append(";")
        								.append("password=").append(dbcredentials.getDBPassword()).append(";")
        								.append("database=").append(database).toString();
        	Connection conn = DriverManager.getConnection(url);
        	StringBuilder assetIDQuery = new StringBuilder();
        	try {
		    // This builds one placeholder per id, comma-separated: three ids give `?,?,?`, one
		    // gives `?`. Zero ids give `IN ()`, which SQL Server rejects, so the step ends FAILED.
		    int AssetListLength=assetIdList.size();
		    int assetIndex=0;
		    for(Object assetObj:assetIdList) {
		    		logger.error(new StringBuilder("Asset Id list obtained is ").append(assetObj).toString());
		    		assetIDQuery.append("?");
		    		// `indexOf` logs the first position of an equal element, which differs from
		    		// `assetIndex` when the list holds duplicates.
		    		logger.error(assetIdList.indexOf(assetObj));
		    		if(AssetListLength>1 && assetIndex<(AssetListLength-1)) {
		    			assetIDQuery.append(",");
		    		}
		    		assetIndex++;
		    	}
        	} catch(ArrayStoreException ae) {
        		logger.error(new StringBuilder("Array store exception ").append(ae).toString());
        	}
        	PreparedStatement stmt = conn.prepareStatement(new StringBuilder().append("SELECT * FROM UOIS WHERE UOI_ID IN (")
        														.append(assetIDQuery.toString()).append(")").toString()
        													);
        	// Bind each asset id to its placeholder
        	int parameterIndex = 1;
        	for(Object assetObj:assetIdList) {
        		// Each id is bound by its `toString` form, so that text must match a `UOI_ID`
        		// value.
        		stmt.setString(parameterIndex++, String.valueOf(assetObj));
        	}
        	ResultSet rs = stmt.executeQuery();
        	logger.error("connection established");
        	while(rs.next())
        	{
        		logger.error(new StringBuilder("Asset Id is ").append(rs.getString("MASTER_OBJ_MIME_TYPE")).toString());
        		// Rows whose location is null or whose MIME type lacks `application/pdf` are
        		// skipped. A null MIME type with a non-null location throws and ends the step
        		// FAILED.
        		if(rs.getString("MASTER_OBJ_NAME_LOC")!=null && rs.getString("MASTER_OBJ_MIME_TYPE").contains("application/pdf"))
        		{
        			// The stored relative location is joined to a fixed Windows repository root
        			// with a backslash.
        			assetRepoLocation = new StringBuilder().append("E:\\OTMMRepo\\").append(rs.getString("MASTER_OBJ_NAME_LOC")).toString();
        			logger.error(new StringBuilder("asset repo location ").append(assetRepoLocation).toString());
        			
        			// The fraction of a second is cut off and colons are removed, because ':' is
        			// not allowed in Windows file names; "hh:mm:ss" becomes "hhmmss".
        			String timestamp = new Timestamp(System.currentTimeMillis()).toString();
        			timestamp = timestamp.substring(0,timestamp.indexOf("."));
        			timestamp = timestamp.replaceAll(":", "");
        			
        			// `replaceFirst` drops everything from the first dot, so `report.v2.pdf`
        			// becomes `report`, followed by a space and the timestamp.
        			String filestamp = new StringBuilder().append("E:\\Merge PDF\\")
        												  .append(rs.getString("MASTER_OBJ_NAME").replaceFirst("\\..*", "")).append(" ").append(timestamp).toString();
        			
        			// `filename` is the bare name later passed to the importer, while
        			// `mergedPDFFileName` is the full path under the merge folder. Each PDF row
        			// overwrites both, so the output is named after the last PDF row read.
        			filename = new StringBuilder().append(rs.getString("MASTER_OBJ_NAME").replaceFirst("\\..*", "")).append(" ").append(timestamp).append(".pdf").toString();
        			 
        			mergedPDFFileName = new StringBuilder().append(filestamp).append(".pdf").toString();
        			        			
        			logger.error(new StringBuilder("File path ").append(" ").append(mergedPDFFileName).toString());
        			logger.error(new StringBuilder("File name ").append(" ").append(filename).toString());
        			
        			File file = new File(assetRepoLocation);
        			mergedPDFFileName = UtilServices.isNullOrEmpty(mergedPDFFileName) ? file.getName() : mergedPDFFileName;
        			pdfList.add(file);
        		}
        	}
        	
        	for(File pdfFile: pdfList){
        	    if(pdfFile!=null)
        	    {
        	    	// Sources are added in result-set order, and the query has no `ORDER BY`, so
        	    	// page order follows whatever order SQL Server returns.
        	    	PDFmerger.addSource(pdfFile);
        	    }   
        	}
        	logger.error(new StringBuilder("File path ").append(mergedPDFFileName).toString());
        	// The merge writes to the path built from the last PDF row; with no PDF rows this is
        	// still the empty initial value.
        	PDFmerger.setDestinationFileName(mergedPDFFileName);
        	PDFmerger.mergeDocuments();
        	logger.error("Documents merged as single pdf");
        	conn.close();
        }
        catch(Exception e)
        {
        	// Any exception from the driver, query, result reading or merge lands here and ends
        	// the step as FAILED before the import runs.
        	logger.error(new StringBuilder("Exception occured while merging PDF with trace ").append(e).toString());
        	
        	logger.error(e.getMessage());
        	return StepStatus.FAILED;
        }
        DamAssetImporter damassetImporterObj=new DamAssetImporter();
        try {
        	logger.error(new StringBuilder("params ").append(filename).append(" ").append(fromMailId).append(" ").append(mailTo).append(" ").append(mailCC).append(" ").append(mailSubject).append(" ").append(mailBody).toString());
        	// Only the file name, not the merge-folder path, is sent to the importer along with
        	// the sender from `FROM_MAIL_ID` and the context mail fields. Exceptions other than
        	// the three caught below propagate out of the step.
        	damassetImporterObj.importAsset(assetImportEndPoint,filename,fromMailId,mailTo,mailCC,mailSubject,mailBody);
        }catch (ParseException e) {
           logger.error(new StringBuilder("parse exception ").append(e).toString());
           return StepStatus.FAILED;
        } catch (IOException e) {
        	logger.error(new StringBuilder("IOException ").append(e).toString());
        	return StepStatus.FAILED;
        } catch (URISyntaxException e) {
        	logger.error(new StringBuilder("URISyntaxException ").append(e).toString());
        	return StepStatus.FAILED;
        }
        return StepStatus.COMPLETED;
    }
}
