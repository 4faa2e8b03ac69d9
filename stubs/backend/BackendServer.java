// Stands in for the app's HTTP backend (the PHP server under HttpConfig.BASE_URL, ".../w"), which cannot be had.
// A small working replacement: com.sun.net.httpserver only, all data in memory, answering every endpoint the
// app calls, in the shape it parses. The API is mounted under /w (e.g. /w/login/login.php),
// stored files are served at /w/defer_files/<name>, the SIP call-registration URL at /additionAgent.php.
//
// Start:   java -cp target/classes backend.BackendServer 8080 [latest.apk versionCode]
//          (or: javac -d /tmp/srv $(find stubs/backend -name '*.java') && java -cp /tmp/srv backend.BackendServer 8080)
//          then point the app at it: -Dcalmetix.base_url=http://127.0.0.1:8080/w (and the file URL settings alike).
// In-process (tests): BackendServer server = BackendServer.start(0); ... server.getPort() ... server.stop();
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

	static final String CONTEXT = "/w";

	private final Store store = new Store();
	private final Map<String, Http.Api> routes = new HashMap<>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private boolean log;

	private BackendServer(int port) throws IOException {
		new AccountApi(store).register(routes);
		new FriendApi(store).register(routes);
		new GroupApi(store).register(routes);
		new BlogApi(store).register(routes);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1 at that port (0 = a free port) and returns it running. */
	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Publishes the latest app version: its version code and the APK served at the returned fileUrl. */
	public void publishVersion(int versionCode, byte[] apk) {
		synchronized (store) {
			store.versionCode = versionCode;
			store.apkPath = store.saveFile(new Http.Upload("latest.apk", "application/vnd.android.package-archive", apk));
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 2) {
			s.publishVersion(Integer.parseInt(args[2]), Files.readAllBytes(Path.of(args[1])));
		}
		s.log = true;
		System.out.println("backend listening on http://127.0.0.1:" + s.getPort() + CONTEXT);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(CONTEXT + Store.FILE_DIR)) {
				serveFile(ex, path.substring(CONTEXT.length()));
				return;
			}
			Http.Req q = Http.parse(ex);
			Http.Api api = path.equals("/additionAgent.php") ? this::addExtension
					: path.startsWith(CONTEXT + "/") ? routes.get(path.substring(CONTEXT.length())) : null;
			Map<String, Object> answer;
			int status = 200;
			if (api == null) {
				status = 404;
				answer = failure(1000);
			} else {
				try {
					Object data;
					synchronized (store) {
						data = api.handle(q);
					}
					answer = Json.obj("result", 0, "data", data == null ? Json.obj() : data);
				} catch (Http.Fail f) {
					answer = failure(f.code);
				} catch (RuntimeException e) {
					e.printStackTrace();
					answer = failure(1000);
				}
			}
			byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
			if (log) {
				System.out.println(ex.getRequestMethod() + " " + path + " " + q.params.keySet() + " -> " + answer.get("result"));
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static Map<String, Object> failure(int code) {
		return Json.obj("result", 1, "error_code", code, "errorCode", code, "data", Json.obj());
	}

	/** /additionAgent.php: the SIP extension request (the response is ignored by the app). */
	private Object addExtension(Http.Req q) {
		store.extensions.add(q.get("extention"));
		return null;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Store.StoredFile f;
		synchronized (store) {
			f = store.files.get(path);
		}
		if (f == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(path, f.contentType()));
		ex.sendResponseHeaders(200, f.bytes().length == 0 ? -1 : f.bytes().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(f.bytes());
		}
	}

	private static String contentType(String path, String sent) {
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".amr")) return "audio/amr";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".3gp")) return "video/3gpp";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		return sent.isEmpty() ? "application/octet-stream" : sent;
	}
}
