// Stand-in for the app's update server: a plain HTTP server on 127.0.0.1. The update request (a POST to
// /update with model_code and os_version, as UpdateRequestSender sends it) is answered with the newest
// version the server holds and the address of that version's package for the model; that address gives
// the package, a zip built for the model and version. The app reaches it through its `setting`
// preferences (`update` = host:port).
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

	private final HttpServer server;
	/** "METHOD path?query", in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The newest version the server holds. */
	public volatile long versionCode;
	public volatile String versionName;

	public UpdateServer(long versionCode, String versionName) throws IOException {
		this.versionCode = versionCode;
		this.versionName = versionName;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** host:port, the value the app's `update` setting takes. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The package of a version for a model: a zip whose one entry names them. */
	public static byte[] packageFor(String model, String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry("version");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(("model=" + model + "\nversionCode=" + version + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		byte[] body = null;
		try {
			if (path.equals("/update")) {
				String model = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("model_code");
				JSONObject json = new JSONObject();
				json.put("versionCode", versionCode);
				json.put("versionName", versionName);
				json.put("url", "http://" + address() + "/files/RSstart.apk?model=" + URLEncoder.encode(model, "UTF-8")
						+ "&version=" + versionCode);
				body = json.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/files/RSstart.apk")) {
				Map<String, String> params = parseForm(query == null ? "" : query);
				body = packageFor(params.get("model"), params.get("version"));
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
