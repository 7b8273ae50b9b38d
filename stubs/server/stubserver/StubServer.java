/*
 * Stand-in for the app's servers (music search, download and streaming, error reports, ad
 * statistics), which can't be had here. One HTTP server on 127.0.0.1 port 80 answers every host;
 * stubs/hosts points the names the app calls at it. It reads stubs/catalog.csv (artist,title,file)
 * and serves the MP3 files under stubs/. Reports and statistics are logged to standard output and
 * to target/stub-server.log.
 *
 * Run alone: java stubs/server/stubserver/StubServer.java   Tests call StubServer.start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	static final int PAGE_SIZE = 5;
	static final String DOWNLOAD_HEAD = "http://download.example/download_bycom.asp?media_type=mp3&album_year=2012&remain_path=";
	static final String[] STATISTICS_FIELDS = { "yyyy", "mm", "dd", "hh", "ad_com", "ad_type", "app_name", "req_count", "recv_count" };
	static final File DIR = new File(System.getProperty("stub.dir", "stubs"));
	static final File LOG = new File(System.getProperty("stub.log", "target/stub-server.log"));
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on 127.0.0.1:80");
	}

	/** Starts the server once; one that is already listening on the port is used as it is. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::handle);
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.endsWith("/search_music.asp"))
				search(ex, query(ex.getRequestURI().getRawQuery(), "UTF-8"));
			else if (path.endsWith("/download_bycom.asp"))
				download(ex, query(ex.getRequestURI().getRawQuery(), "UTF-8"));
			else if (path.endsWith("/get_streaming_path.asp"))
				streamingPath(ex, query(ex.getRequestURI().getRawQuery(), "UTF-8"));
			else if (path.endsWith("/err_report_insert.asp"))
				errReport(ex, query(ex.getRequestURI().getRawQuery(), "UTF-8"));
			else if (path.endsWith("/ad_statistics_insert.asp"))
				statistics(ex, query(new String(ex.getRequestBody().readAllBytes(), "EUC-KR"), "EUC-KR"));
			else
				send(ex, 404, "text/plain", "not found".getBytes());
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", e.toString().getBytes());
		}
	}

	static Map<String, String> query(String raw, String charset) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (raw == null)
			return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return params;
	}

	// search_code 1 matches the artist, 2 the title; each row is title,<download URL head>,<file>.
	static void search(HttpExchange ex, Map<String, String> params) throws IOException {
		int column = "1".equals(params.get("search_code")) ? 0 : 1;
		String keyword = params.getOrDefault("keyword", "").toLowerCase();
		List<String> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DIR, "catalog.csv").toPath(), StandardCharsets.UTF_8)) {
			String[] col = line.split(",");
			if (col.length == 3 && !line.startsWith("artist,") && col[column].toLowerCase().contains(keyword)) {
				int slash = col[2].lastIndexOf('/');
				rows.add(col[1] + "," + DOWNLOAD_HEAD + col[2].substring(0, slash) + "," + col[2].substring(slash + 1));
			}
		}
		int page = Integer.parseInt(params.getOrDefault("page", "1"));
		int totalPage = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		List<String> pageRows = rows.subList(Math.min((page - 1) * PAGE_SIZE, rows.size()), Math.min(page * PAGE_SIZE, rows.size()));
		sendJson(ex, "{\"page\":\"" + page + "\",\"totalPage\":\"" + totalPage + "\",\"ResultList\":\""
				+ String.join("#LINE#", pageRows) + "\"}");
	}

	// Without down_yn=Y: EXIST[<size in bytes>] or NO EXIST; with it, the file's bytes.
	static void download(HttpExchange ex, Map<String, String> params) throws IOException {
		File file = new File(DIR, params.getOrDefault("remain_path", ""));
		if ("Y".equals(params.get("down_yn")) && file.isFile())
			send(ex, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
		else if ("Y".equals(params.get("down_yn")))
			send(ex, 404, "text/plain", "not found".getBytes());
		else
			send(ex, 200, "text/plain", (file.isFile() ? "EXIST[" + file.length() + "]" : "NO EXIST").getBytes());
	}

	static void streamingPath(HttpExchange ex, Map<String, String> params) throws IOException {
		String remainPath = params.getOrDefault("remain_path", "");
		sendJson(ex, new File(DIR, remainPath).isFile()
				? "{\"UrlPath\": \"" + DOWNLOAD_HEAD + remainPath + "&down_yn=Y\"}" : "{}");
	}

	static void errReport(HttpExchange ex, Map<String, String> params) throws IOException {
		log("err_report " + params);
		boolean complete = !params.getOrDefault("tag", "").isEmpty()
				&& !params.getOrDefault("err_message", "").isEmpty()
				&& !params.getOrDefault("package_name", "").isEmpty();
		sendJson(ex, "{\"RESULT\":\"" + (complete ? "Success" : "Missing field") + "\"}");
	}

	static void statistics(HttpExchange ex, Map<String, String> params) throws IOException {
		StringBuilder entry = new StringBuilder("statistics");
		boolean complete = true;
		for (String field : STATISTICS_FIELDS) {
			entry.append(' ').append(field).append('=').append(params.get(field));
			complete &= params.containsKey(field);
		}
		log(entry.toString());
		sendJson(ex, "{\"RESULT\":\"" + (complete ? "Success" : "Missing field") + "\"}");
	}

	static synchronized void log(String entry) throws IOException {
		System.out.println("stub server: " + entry);
		LOG.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(LOG, StandardCharsets.UTF_8, true)) {
			writer.write(entry + "\n");
		}
	}

	static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
