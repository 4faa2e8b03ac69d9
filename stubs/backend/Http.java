// Stand-in helper for the app's HTTP backend (see BackendServer): request parsing (query strings,
// urlencoded forms, multipart/form-data), the handler interface and the failure signal.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

	private Http() {
	}

	/** One endpoint: returns the "data" object of a successful answer, or throws Fail. */
	interface Api {
		Object handle(Req q);
	}

	/** A failed call: answered as result 1 with this error code (under "error_code" and "errorCode"). */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code) {
			super("error " + code, null, false, false);
			this.code = code;
		}
	}

	/** An uploaded file part. */
	record Upload(String fileName, String contentType, byte[] bytes) {
	}

	/** The parameters of one request, from the query string and the body, whatever the method. */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, Upload> files = new HashMap<>();
		String host = "127.0.0.1";

		boolean has(String key) {
			return params.containsKey(key);
		}

		/** The text value; a missing value and the text "null" both read as "". */
		String get(String key) {
			String v = params.get(key);
			return v == null || v.equals("null") ? "" : v;
		}

		int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double getDouble(String key) {
			try {
				return Double.parseDouble(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The uploaded file of that part name, or null. */
		Upload file(String name) {
			return files.get(name);
		}

		/** The public base of this server as the client reached it, e.g. http://127.0.0.1:8080/w. */
		String base() {
			return "http://" + host + BackendServer.CONTEXT;
		}
	}

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && !host.isEmpty()) {
			r.host = host;
		}
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, r.params);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type), r);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	private static void parseForm(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	private static final Pattern CONTENT_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

	private static void parseMultipart(byte[] b, String boundary, Req r) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, first, 0);
		if (pos < 0) {
			return;
		}
		pos += first.length;
		while (pos + 1 < b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
			int start = pos + 2; // the CRLF after the boundary line
			int hEnd = indexOf(b, headEnd, start);
			if (hEnd < 0) {
				return;
			}
			int next = indexOf(b, delim, hEnd + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, hEnd + 4, next);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				Matcher fileName = FILE_NAME.matcher(headers);
				if (fileName.find()) {
					Matcher ct = CONTENT_TYPE.matcher(headers);
					r.files.put(name.group(1), new Upload(fileName.group(1), ct.find() ? ct.group(1) : "", content));
				} else {
					r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + delim.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
