/*
 * Stand-in for the host (Media Manager) around the plug-in: its REST API under /otmmapi/v5, the
 * mail-and-import service at ASSET_IMPORT_END_POINT, and its database, an H2 server holding table
 * UOIS. Ports and logins come from the $TEAMS_HOME files the plug-in reads. An asset's file is kept
 * as "E:\OTMMRepo\<loc>" in the working directory, the name the plug-in reads it under; mails are
 * printed and kept in `mails`.
 */
package standin;

import com.artesia.common.SystemProperty;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.Server;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jvnet.mimepull.MIMEMessage;
import org.jvnet.mimepull.MIMEPart;

public class HostServer {
	private static final String API = "/otmmapi/v5";
	private static final Pattern PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** The mails sent through /email and the import service, oldest first. */
	public final List<Map<String, Object>> mails = new CopyOnWriteArrayList<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> jobs = new ConcurrentHashMap<>();
	private final AtomicLong counter = new AtomicLong();
	private Properties settings;
	private String importPath;
	private Connection db;
	private Server dbServer;
	private HttpServer http;

	public static void main(String[] args) throws Exception {
		new HostServer().start();
		System.out.println("Stand-in host is up; Ctrl-C stops it.");
	}

	public void start() throws Exception {
		settings = load(SystemProperty.getTeamsHome() + "/data/config/mm.properties");
		Properties login = load(SystemProperty.getTeamsHome() + "/servers/TEAMS_SEC_Srv.cfg");
		File dbDir = new File("db").getAbsoluteFile();
		URI dbHost = URI.create("tcp:" + setting("DB_HOST_NAME"));
		db = DriverManager.getConnection("jdbc:h2:" + new File(dbDir, setting("DATABASE")),
				login.getProperty("DB_USER_NAME"), login.getProperty("DB_PASSWORD"));
		db.createStatement().execute("CREATE TABLE IF NOT EXISTS UOIS (UOI_ID VARCHAR(40) PRIMARY KEY,"
				+ " MASTER_OBJ_NAME VARCHAR(255), MASTER_OBJ_NAME_LOC VARCHAR(300), MASTER_OBJ_MIME_TYPE VARCHAR(100))");
		dbServer = Server.createTcpServer("-tcpPort", String.valueOf(dbHost.getPort()), "-baseDir", dbDir.getPath())
				.start();
		importPath = URI.create(setting("ASSET_IMPORT_END_POINT")).getPath();
		URI url = URI.create(setting("MEDIAMANAGER_URL"));
		http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, new JSONObject().put("error", String.valueOf(e)));
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	public void stop() throws SQLException {
		http.stop(0);
		dbServer.stop();
		db.close();
	}

	private void handle(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().split("/");
		String route = exchange.getRequestURI().getPath().replaceFirst("^" + API, "");
		if (route.equals("/sessions") && method.equals("POST")) {
			Map<String, String> form = form(exchange);
			if (!setting("USER_ID").equals(form.get("username")) || !setting("PASSWORD").equals(form.get("password"))) {
				send(exchange, 401, new JSONObject().put("error", "wrong user name or password"));
				return;
			}
			String cookie = UUID.randomUUID().toString().replace("-", "");
			String sessionId = String.valueOf(counter.incrementAndGet());
			sessions.put(cookie, sessionId);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
			send(exchange, 200, new JSONObject().put("session_resource",
					new JSONObject().put("session", new JSONObject().put("id", sessionId))));
		} else if (route.equals("/sessions") && method.equals("DELETE")) {
			send(exchange, sessions.remove(String.valueOf(cookie(exchange))) == null ? 401 : 200, new JSONObject());
		} else if (route.equals(importPath) && method.equals("POST")) {
			Map<String, String> form = form(exchange);
			File merged = new File("E:\\Merge PDF\\" + form.get("filename"));
			if (!merged.isFile()) {
				send(exchange, 404, new JSONObject().put("error", "no file " + merged.getName()));
				return;
			}
			String assetId;
			try (InputStream in = new FileInputStream(merged)) {
				assetId = store(form.get("filename"), "application/pdf", in);
			}
			record(new JSONObject(form).put("asset_id", assetId));
			send(exchange, 200, new JSONObject().put("asset_id", assetId));
		} else if (!route.matches("/assets/[^/]+/contents") && !signedIn(exchange)) {
			send(exchange, 401, new JSONObject().put("error", "not signed in"));
		} else if (route.equals("/assets") && method.equals("POST")) {
			String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
			for (MIMEPart part : new MIMEMessage(exchange.getRequestBody(), boundary).getAttachments()) {
				String disposition = part.getHeader("Content-Disposition").get(0);
				Matcher name = PART_NAME.matcher(disposition);
				Matcher fileName = FILE_NAME.matcher(disposition);
				if (name.find() && name.group(1).equals("files") && fileName.find()) {
					String jobId = String.valueOf(counter.incrementAndGet());
					jobs.put(jobId, store(fileName.group(1), part.getContentType(), part.readOnce()));
					send(exchange, 200, new JSONObject().put("job_handle", new JSONObject().put("job_id", jobId)));
					return;
				}
			}
			send(exchange, 400, new JSONObject().put("error", "no files part"));
		} else if (route.matches("/jobs/[^/]+/assets") && method.equals("GET")) {
			String assetId = jobs.get(path[4]);
			if (assetId == null) {
				send(exchange, 404, new JSONObject().put("error", "no job " + path[4]));
				return;
			}
			String assetList = new JSONArray().put(new JSONObject().put("asset_id", assetId)).toString();
			send(exchange, 200, new JSONObject().put("assets_resource", new JSONObject().put("asset_list", assetList)));
		} else if (route.matches("/assets/[^/]+/contents") && method.equals("GET")) {
			PreparedStatement select = db.prepareStatement("SELECT * FROM UOIS WHERE UOI_ID = ?");
			select.setString(1, path[4]);
			ResultSet row = select.executeQuery();
			if (!row.next()) {
				send(exchange, 404, new JSONObject().put("error", "no asset " + path[4]));
				return;
			}
			byte[] content = Files.readAllBytes(Paths.get("E:\\OTMMRepo\\" + row.getString("MASTER_OBJ_NAME_LOC")));
			exchange.getResponseHeaders().add("Content-Type", row.getString("MASTER_OBJ_MIME_TYPE"));
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
		} else if (route.equals("/email") && method.equals("POST")) {
			record(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			send(exchange, 200, new JSONObject());
		} else {
			send(exchange, 404, new JSONObject().put("error", "no " + method + " " + route));
		}
	}

	/** Keeps the file as a new asset, with its row in UOIS, and gives its id. */
	private String store(String name, String mimeType, InputStream content) throws IOException, SQLException {
		String assetId = UUID.randomUUID().toString().replace("-", "");
		String location = assetId + "_" + name;
		Files.copy(content, Paths.get("E:\\OTMMRepo\\" + location));
		PreparedStatement insert = db.prepareStatement("INSERT INTO UOIS VALUES (?, ?, ?, ?)");
		insert.setString(1, assetId);
		insert.setString(2, name);
		insert.setString(3, location);
		insert.setString(4, mimeType);
		insert.executeUpdate();
		return assetId;
	}

	private void record(JSONObject mail) {
		System.out.println("Mail: " + mail);
		mails.add(mail.toMap());
	}

	private boolean signedIn(HttpExchange exchange) {
		String ticket = exchange.getRequestHeaders().getFirst("OTDSTicket");
		return sessions.containsKey(String.valueOf(cookie(exchange))) || (ticket != null && !ticket.isEmpty());
	}

	private static String cookie(HttpExchange exchange) {
		for (String cookie : String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).split("[;,]")) {
			if (cookie.trim().startsWith("JSESSIONID=")) {
				return cookie.trim().substring("JSESSIONID=".length());
			}
		}
		return null;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Charset charset = Charset.forName(type.contains("charset=") ? type.replaceFirst(".*charset=", "") : "UTF-8");
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), charset).split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], charset),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], charset) : "");
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private String setting(String key) {
		return settings.getProperty(key).trim();
	}

	private static Properties load(String file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}
}
