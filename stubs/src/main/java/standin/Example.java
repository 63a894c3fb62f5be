/*
 * The start: does the host's part (a signed-in session, a job context) and runs one of the
 * plug-in's jobs from the command line, printing what comes back. Needs the stand-in host running.
 */
package standin;

import com.artesia.asset.AssetIdentifier;
import com.artesia.security.SecuritySession;
import com.weldero.job.JobContext;
import com.weldero.job.context.ListContextWrapper;
import com.weldero.jti.ams.pdf.impl.MergePDFJob;
import com.weldero.jti.ams.pdf.impl.RestAPIExportURL;
import com.weldero.jti.ams.pdf.impl.RestAPIImportWithTemplate;
import com.weldero.jti.ams.pdf.model.Sessions;
import com.weldero.jti.ams.pdf.util.AssetImporterServices;
import com.weldero.jti.ams.pdf.util.AuthenticationServices;
import com.weldero.server.job.step.JobData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Example {
	public static void main(String[] args) throws Exception {
		SecuritySession securitySession = new SecuritySession(1);
		switch (args.length == 0 ? "" : args[0]) {
		case "merge":
			JobContext jobContext = new JobContext();
			jobContext.getData().put("{To}", args[1]);
			jobContext.getData().put("{CC}", args[2]);
			jobContext.getData().put("{Subject}", args[3]);
			jobContext.getData().put("{Body}", args[4]);
			List<AssetIdentifier> assetIds = new ArrayList<>();
			for (int i = 5; i < args.length; i++) {
				assetIds.add(new AssetIdentifier(args[i]));
			}
			jobContext.getData().put("{assetIds}", new ListContextWrapper<>(assetIds));
			System.out.println(new MergePDFJob().executeStep(new JobData(), jobContext, securitySession));
			break;
		case "import":
			System.out.println(RestAPIImportWithTemplate.importAsset(securitySession, args[1]));
			break;
		case "details":
			System.out.println(RestAPIImportWithTemplate.getAssetDetails(args[1], securitySession));
			break;
		case "export":
			RestAPIExportURL.exportAssetURL(securitySession, args[1], args[2].split(","), args[3].split(","), args[4],
					args[5]);
			System.out.println("mailed");
			break;
		case "session-import":
			Sessions sessions = new AuthenticationServices().authenticateToOTMM();
			File file = new File(args[1]);
			String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
			System.out.println(new AssetImporterServices().importAsset(sessions, extension, file.getName(), args[1]));
			break;
		default:
			System.out.println("usage: merge TO CC SUBJECT BODY ASSET_ID... | import FILE | details JOB_ID"
					+ " | export ASSET_ID TO CC SUBJECT BODY | session-import FILE");
		}
	}
}
