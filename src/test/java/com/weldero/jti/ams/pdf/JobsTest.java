/*
 * Runs the plug-in's jobs and service calls end to end against one HostServer started for the
 * whole class. Results are checked through the mails that server records and the files it keeps.
 * Helpers build blank PDFs with pdfbox, import them to get asset ids, and run MergePDFJob with a
 * context holding mail fields and an optional asset list. Every test shares the server, so its
 * mail list and job counter keep growing from test to test.
 */
package com.weldero.jti.ams.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.artesia.asset.AssetIdentifier;
import com.artesia.common.SystemProperty;
import com.artesia.security.SecuritySession;
import com.weldero.job.JobContext;
import com.weldero.job.context.ListContextWrapper;
import com.weldero.jti.ams.pdf.impl.MergePDFJob;
import com.weldero.jti.ams.pdf.impl.RestAPIExportURL;
import com.weldero.jti.ams.pdf.impl.RestAPIImportWithTemplate;
import com.weldero.jti.ams.pdf.model.Sessions;
import com.weldero.jti.ams.pdf.util.AssetImporterServices;
import com.weldero.jti.ams.pdf.util.AuthenticationServices;
import com.weldero.jti.ams.pdf.util.MediaManagerRestUtil;
import com.weldero.server.job.step.JobData;
import com.weldero.server.job.step.StepStatus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.NewCookie;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpServerErrorException;

import standin.HostServer;

/** Runs each job against the stand-in host, started here; files go to the working directory, target/. */
class JobsTest {
	private static final SecuritySession SESSION = new SecuritySession(7);
	/**
	 * The mails list only grows across tests, so each test reads the newest mail or compares
	 * counts taken before its call.
	 */
	private static final HostServer host = new HostServer();

	@BeforeAll
	static void startHost() throws Exception {
		// The helpers save into test-files, which must exist before any save.
		Files.createDirectories(Paths.get("test-files"));
		// start reads its settings and logins from files under TEAMS_HOME, so that must be set
		// before the tests run.
		host.start();
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Saves a blank PDF with the given page count under test-files, replacing any file of that
	 * name; mergedPages later checks these counts.
	 */
	private static File pdf(String name, int pages) throws Exception {
		File file = new File("test-files", name);
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				document.addPage(new PDPage());
			}
			document.save(file);
		}
		return file;
	}

	/**
	 * Uploads a fresh PDF and returns what getAssetDetails gives for the upload's job id, which
	 * the tests use as the asset id.
	 */
	private static String importPdf(String name, int pages) throws Exception {
		String jobId = RestAPIImportWithTemplate.importAsset(SESSION, pdf(name, pages).getPath());
		return RestAPIImportWithTemplate.getAssetDetails(jobId, SESSION);
	}

	/**
	 * Builds the context the merge job runs with; null leaves the {assetIds} key out altogether
	 * rather than storing an empty list.
	 */
	private static StepStatus merge(List<AssetIdentifier> assetIds) throws Exception {
		JobContext context = new JobContext();
		context.getData().put("{To}", "to@example.com");
		context.getData().put("{CC}", "cc@example.com");
		context.getData().put("{Subject}", "Merged");
		context.getData().put("{Body}", "Here it is");
		if (assetIds != null) {
			context.getData().put("{assetIds}", new ListContextWrapper<>(assetIds));
		}
		return new MergePDFJob().executeStep(new JobData(), context, SESSION);
	}

	private static int mergedPages(Map<String, Object> mail) throws Exception {
		// HostServer's import route records a mail only after finding a file under this name plus
		// the form's filename, so the newest mail names the merged PDF.
		try (PDDocument merged = PDDocument.load(new File("E:\\Merge PDF\\" + mail.get("filename")))) {
			return merged.getNumberOfPages();
		}
	}

	private static Map<String, Object> lastMail() {
		// Throws IndexOutOfBoundsException when nothing has been mailed yet.
		return host.mails.get(host.mails.size() - 1);
	}

	@Test
	void mergeJoinsThePagesOfEveryPdfAndHandsTheFileToTheImportService() throws Exception {
		List<AssetIdentifier> ids = Arrays.asList(new AssetIdentifier(importPdf("first.pdf", 1)),
				new AssetIdentifier(importPdf("second.pdf", 2)));
		assertEquals(StepStatus.COMPLETED, merge(ids));
		// This mail comes from the import route's form, so each field is a single string.
		Map<String, Object> mail = lastMail();
		// Pages add up: 1 from first.pdf plus 2 from second.pdf gives 3.
		assertEquals(3, mergedPages(mail));
		assertEquals("to@example.com", mail.get("to"));
		assertEquals("cc@example.com", mail.get("cc"));
		assertEquals("Merged", mail.get("subject"));
		assertEquals("Here it is", mail.get("mailbody"));
		assertEquals("dam@localhost", mail.get("from"));
	}

	@Test
	void mergeOfADamagedPdfFailsAndImportsNothing() throws Exception {
		File damaged = new File("test-files", "damaged.pdf");
		// Bytes that are not a PDF, imported directly because pdf() would write a valid one.
		Files.write(damaged.toPath(), "not a pdf".getBytes());
		String jobId = RestAPIImportWithTemplate.importAsset(SESSION, damaged.getPath());
		List<AssetIdentifier> ids = Arrays.asList(new AssetIdentifier(importPdf("whole.pdf", 1)),
				new AssetIdentifier(RestAPIImportWithTemplate.getAssetDetails(jobId, SESSION)));
		// The import route records a mail only on success, so an unchanged count shows no merged
		// file was imported.
		int mails = host.mails.size();
		assertEquals(StepStatus.FAILED, merge(ids));
		assertEquals(mails, host.mails.size());
	}

	@Test
	void importGivesTheJobIdOfTheUpload() throws Exception {
		String jobId = RestAPIImportWithTemplate.importAsset(SESSION, pdf("imported.pdf", 1).getPath());
		assertTrue(jobId.matches("\\d+"), jobId);
	}

	@Test
	void detailsGiveTheAssetIdOfAnImport() throws Exception {
		assertFalse(importPdf("details.pdf", 1).isEmpty());
	}

	@Test
	void exportMailsAUrlThatGivesBackTheAssetsFile() throws Exception {
		String assetId = importPdf("exported.pdf", 1);
		RestAPIExportURL.exportAssetURL(SESSION, assetId, new String[] { "a@example.com", "b@example.com" },
				new String[] { "c@example.com" }, "Your file", "Find it at");
		Map<String, Object> mail = lastMail();
		// Unlike the merge mail, this one is posted as JSON to /email, so the recipients stay a
		// list.
		assertEquals(Arrays.asList("a@example.com", "b@example.com"), mail.get("to"));
		assertEquals("Your file", mail.get("subject"));
		String body = (String) mail.get("body");
		assertTrue(body.startsWith("Find it at "), body);
		// The URL is the body's last word; HostServer serves /assets/{id}/contents without
		// sign-in, so a plain openStream works, and the bytes must match the uploaded file.
		try (InputStream content = new URL(body.substring(body.lastIndexOf(' ') + 1)).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get("test-files", "exported.pdf")), content.readAllBytes());
		}
	}

	@Test
	void sessionImportStoresTheFileAsAnAsset() throws Exception {
		Sessions sessions = new AuthenticationServices().authenticateToOTMM();
		assertFalse(sessions.getJSessionID().isEmpty());
		File file = pdf("templated.pdf", 1);
		String response = new AssetImporterServices().importAsset(sessions, "pdf", file.getName(), file.getPath());
		// HostServer answers an upload with job_handle.job_id, which getAssetDetails then resolves
		// to an asset id.
		String jobId = new JSONObject(response).getJSONObject("job_handle").getString("job_id");
		assertFalse(RestAPIImportWithTemplate.getAssetDetails(jobId, SESSION).isEmpty());
	}

	@Test
	void sessionOnTheRestRootOpensAndEnds() {
		MediaManagerRestUtil util = new MediaManagerRestUtil();
		NewCookie cookie = util.createSession();
		assertNotNull(cookie.getValue());
		// HostServer drops the session on the first delete, so the same cookie gets 401 the second
		// time.
		assertEquals(200, util.deleteSession(cookie).getStatus());
		assertEquals(401, util.deleteSession(cookie).getStatus());
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		Path home = Paths.get("wrong-home");
		Path settings = home.resolve("data/config/mm.properties");
		Files.createDirectories(settings.getParent());
		// Copies the real settings with only the PASSWORD line changed; (?m) makes ^ and $ match
		// at each line.
		String real = Files.readString(Paths.get(SystemProperty.getTeamsHome(), "data/config/mm.properties"));
		Files.writeString(settings, real.replaceAll("(?m)^PASSWORD=.*$", "PASSWORD=wrong"));
		// SystemProperty.getTeamsHome prefers this system property over the environment variable,
		// so lookups now find the altered copy, while HostServer keeps the settings it read at
		// start.
		System.setProperty("TEAMS_HOME", home.toAbsolutePath().toString());
		try {
			HttpServerErrorException refused = assertThrows(HttpServerErrorException.class,
					() -> new AuthenticationServices().authenticateToOTMM());
			assertEquals(401, refused.getRawStatusCode());
			// createSession is expected to give null rather than throw when sign-in is refused.
			assertNull(new MediaManagerRestUtil().createSession());
		} finally {
			// Restores the real home for later tests; the environment variable itself is never
			// changed.
			System.clearProperty("TEAMS_HOME");
		}
	}

	@Test
	void unknownJobHasNoAssetId() throws Exception {
		// HostServer has no job under this id and answers 404, so an empty asset id is expected.
		assertEquals("", RestAPIImportWithTemplate.getAssetDetails("999999", SESSION));
	}

	@Test
	void mergeWithoutAssetIdsCompletesWithNoMergedFile() throws Exception {
		int mails = host.mails.size();
		// Where backslash is not a path separator, merged files land in the working directory with
		// Merge PDF in their names, so this counts them before and after.
		long mergedFiles = Files.list(Paths.get(".")).filter(f -> f.toString().contains("Merge PDF")).count();
		assertEquals(StepStatus.COMPLETED, merge(null));
		assertEquals(mails, host.mails.size());
		assertEquals(mergedFiles, Files.list(Paths.get(".")).filter(f -> f.toString().contains("Merge PDF")).count());
	}

	@Test
	void mergeLeavesOutAssetsThatAreNotPdf() throws Exception {
		File picture = new File("test-files", "picture.bmp");
		Files.write(picture.toPath(), new byte[] { 'B', 'M', 0, 0 });
		String response = new AssetImporterServices().importAsset(new AuthenticationServices().authenticateToOTMM(),
				"bmp", picture.getName(), picture.getPath());
		String jobId = new JSONObject(response).getJSONObject("job_handle").getString("job_id");
		List<AssetIdentifier> ids = Arrays.asList(new AssetIdentifier(importPdf("only.pdf", 2)),
				new AssetIdentifier(RestAPIImportWithTemplate.getAssetDetails(jobId, SESSION)));
		assertEquals(StepStatus.COMPLETED, merge(ids));
		// Only the two pages of only.pdf remain once the non-PDF asset is left out.
		assertEquals(2, mergedPages(lastMail()));
	}
}
