// Stand-in for the support web gate (the WebRelay/GATE... pages, BootStrapper.aspx, the connect page and
// SupportApp/4/ConnRetry): a plain HTTP server on 127.0.0.1 that answers the client's requests with replies
// built from each request. The supporter's side is openRoom(connNo); a phone number gets its own room.
// `silent` makes it take requests and hold the answers (a gate that does not answer).
package gate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class GateServer {

	/** One request as the gate received it. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		/** Whether the reply went out gzip-encoded (the request accepted gzip). */
		public boolean gzipped;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	private final HttpServer server;
	private final Set<String> rooms = Collections.synchronizedSet(new HashSet<String>());
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	/** The relay the gate sends viewers to (the engine stand-in), and the option bits it hands out. */
	public int relayPort = 0;
	public long configFunction = 0;
	public long configOption = 0;
	/** Whether the supporter's rooms record the session's operations (LocalRecordClient). */
	public boolean localRecord = false;
	/** The retcode of the answer to a connection number no supporter opened (991: a wrong pincode). */
	public String wrongNumberRetcode = "992";
	/** While set, the gate takes requests but holds its answers (a gate that does not answer). */
	public volatile boolean silent = false;

	public GateServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** host:port, the value the app's `address` setting takes. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The supporter opens a session under this connection number. */
	public void openRoom(String connNo) {
		rooms.add(connNo);
	}

	/** The connection number the gate issues for a phone number: 8 and its last five digits. */
	public static String connNoFor(String mobileNo) {
		String digits = mobileNo.replaceAll("[^0-9]", "");
		while (digits.length() < 5) {
			digits = "0" + digits;
		}
		return "8" + digits.substring(digits.length() - 5);
	}

	public List<Request> requestsTo(String page) {
		List<Request> found = new ArrayList<Request>();
		synchronized (requests) {
			for (Request request : requests) {
				if (request.path.endsWith(page)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
		Request request = new Request(path, params);
		requests.add(request);
		while (silent) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		String page = path.substring(path.lastIndexOf('/') + 1);
		String body;
		try {
			body = reply(page, params);
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			// the gate's answer for a connection number no supporter has opened
			send(exchange, 500, "", false);
			return;
		}
		String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		request.gzipped = acceptEncoding != null && acceptEncoding.contains("gzip");
		send(exchange, 200, body, request.gzipped);
	}

	private String reply(String page, Map<String, String> params) throws JSONException {
		String connNo = params.get("conn_no");
		String mobileNo = params.get("mobile_no");
		if (mobileNo != null && !mobileNo.isEmpty()) {
			connNo = connNoFor(mobileNo);
			rooms.add(connNo);
		}
		boolean known = connNo != null && rooms.contains(connNo);
		JSONObject json = new JSONObject();
		switch (page) {
			case "GATE1010":
				return "OK";
			case "GATE0100":
				json.put("retcode", "100");
				json.put("conn_no", connNo);
				return json.toString();
			case "GATE1001":
				if (!known) {
					return null;
				}
				json.put("subdomain_auth_addr", "");
				json.put("subdomain_relay_addr", "");
				return json.toString();
			case "GATE1002":
				if (!known) {
					json.put("retcode", 992);
					return json.toString();
				}
				json.put("agree", true);
				json.put("localrecord_client", false);
				json.put("pincode", true);
				json.put("room_id", roomId(connNo));
				json.put("room_type", 4);
				json.put("room_status", 2);
				json.put("product_type", "RCALL");
				json.put("client_file_nm", "client_" + connNo + ".apk");
				json.put("noticeServerRecordUrl", "");
				json.put("noticeServerRecord", false);
				json.put("viewer_guid", guid(connNo));
				json.put("agentid", agentId(connNo));
				json.put("useSsl", false);
				json.put("retcode", 100);
				return json.toString();
			case "GATE1003":
				json.put("result", known);
				return json.toString();
			case "GATE1005":
				json.put("customer_id", "C" + connNo + "-" + params.get("conn_name"));
				return json.toString();
			case "GATE100M":
				return known ? roomOptions(connNo).toString() : retcode992();
			case "BootStrapper.aspx":
				return bootStrap(params.get("key"), params.get("type"));
			case "Connect":
			case "ConnRetry":
			case "ConnTimeStampRetry":
				return connectionInfo(params.get("room_id"), params.get("guid"), page);
			default:
				return "";
		}
	}

	private String retcode992() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("retcode", wrongNumberRetcode);
		json.put("step", "GATE100M");
		return json.toString();
	}

	private JSONObject roomOptions(String connNo) throws JSONException {
		String base = "http://" + address() + "/SupportApp/4/";
		JSONObject json = new JSONObject();
		json.put("retcode", "100");
		json.put("ConfigFunction", configFunction);
		json.put("ConfigOption", configOption);
		JSONObject general = new JSONObject();
		general.put("UpdateGroup", "android");
		general.put("UpdateServerAddr", "127.0.0.1");
		general.put("UpdateServerPort", 0);
		general.put("WorkDir", "update");
		general.put("AllowNewUpdate", "0");
		general.put("InstallDir", "");
		json.put("General", general);
		JSONObject connect = new JSONObject();
		connect.put("ApplicationType", "4");
		connect.put("RoomId", roomId(connNo));
		connect.put("AgentId", agentId(connNo));
		connect.put("Guid", guid(connNo));
		connect.put("ProductKey", "RCALL");
		connect.put("SessionSVR", "127.0.0.1");
		connect.put("SessionPort", relayPort);
		connect.put("UpdateSVR", "127.0.0.1");
		connect.put("UpdatePort", 0);
		connect.put("URL_InitPage", base + "Init");
		connect.put("URL_ConnectPage", base + "Connect");
		connect.put("URL_ReConnectPage", base + "ConnRetry");
		connect.put("ProductDesc", "RCALL");
		connect.put("AgentLogDileRecord", "0");
		connect.put("HostLogDileRecord", "0");
		connect.put("RealSSL", "0");
		json.put("ConnectInfo", connect);
		JSONObject relay = new JSONObject();
		relay.put("VhubAddr", "127.0.0.1");
		relay.put("VhubIP", "127.0.0.1");
		relay.put("VhubPort", relayPort);
		relay.put("ViewerAddr", "127.0.0.1");
		relay.put("ViewerIP", "");
		relay.put("ViewerPort", relayPort);
		relay.put("ViewerID", agentId(connNo));
		relay.put("ViewerName", "Supporter " + connNo);
		relay.put("UsrId", "user" + connNo);
		relay.put("ctrlcode", "1");
		relay.put("LocalRecordClient", localRecord ? "1" : "0");
		relay.put("Uninstall", "0");
		relay.put("Url_Endmsg", base + "End?conn_no=" + connNo + "%26done=1");
		relay.put("EndlinkURL", "");
		relay.put("Url_CloseSession", base + "Close?conn_no=" + connNo);
		relay.put("Url_CustomChat", "");
		relay.put("AfterAgree", "1");
		relay.put("UseSSL", "0");
		relay.put("UpdateSvrAddr", "127.0.0.1");
		relay.put("UpdateSvrPort", 0);
		relay.put("UpdateSvrDir", "update");
		json.put("Relay", relay);
		return json;
	}

	/** Boot settings for a connection number, in the gate's tag text. */
	private String bootStrap(String key, String type) {
		if (key == null || !rooms.contains(key)) {
			return tag("RETCODE", "992");
		}
		String base = "http://" + address() + "/SupportApp/4/";
		return tag("RETCODE", "100")
				+ tag("GENERAL", tag("UPDATEGROUP", "android") + tag("SVRADDR", "127.0.0.1") + tag("SVRPORT", "0")
						+ tag("WORKDIR", "update") + tag("ALLOWNEWUPDATE", "0"))
				+ tag("PATHS", tag("INSTALLDIR", "/data/local/tmp"))
				+ tag("CONNECTINFO", tag("APPLICATIONTYPE", type) + tag("ROOM_ID", roomId(key))
						+ tag("AGENTID", agentId(key)) + tag("GUID", guid(key)) + tag("PRODUCTKEY", "RHELP")
						+ tag("SESSIONSVR", "127.0.0.1") + tag("SESSIONPORT", Integer.toString(relayPort))
						+ tag("UPDATESVR", "127.0.0.1") + tag("UPDATEPORT", "0") + tag("URL_INITPAGE", base + "Init")
						+ tag("URL_CONNECTPAGE", base + "Connect") + tag("URL_RECONNECTPAGE", base + "ConnRetry"))
				+ tag("SETTINGS", tag("PRODUCTCODE", "RHELP") + tag("AGENTLOGFILERECORD", "1")
						+ tag("HOSTLOGFILERECORD", "0"));
	}

	/** The viewer and relay of the room the request names, in the gate's tag text. */
	private String connectionInfo(String roomId, String guid, String page) {
		String connNo = roomId != null && roomId.startsWith("R") ? roomId.substring(1) : "";
		if (!rooms.contains(connNo)) {
			return tag("RETCODE", "992");
		}
		String base = "http://" + address() + "/SupportApp/4/";
		return tag("RETCODE", "100") + tag("GUID", guid(connNo))
				+ tag("CONNECTIONINFO", tag("VHUBADDR", "127.0.0.1") + tag("VHUBIP", "127.0.0.1")
						+ tag("VHUBPORT", Integer.toString(relayPort)) + tag("VIEWERADDR", "127.0.0.1") + tag("VIEWERIP", "")
						+ tag("VIEWERPORT", Integer.toString(relayPort)) + tag("VIEWERID", agentId(connNo))
						+ tag("VIEWERNAME", "Supporter " + connNo) + tag("CTRLCODE", "1") + tag("LOCALRECORD_CLIENT", localRecord ? "1" : "0")
						+ tag("RSFXPLAYER_SETUPEXE", "") + tag("GUIDEDLGTYPE", "1") + tag("GUIDENOTMIN", "1")
						+ tag("CTRLMSGHIDE", "1") + tag("UNINSTALL", "0")
						+ tag("URL_ENDMSG", base + "End?conn_no=" + connNo + "%26page=" + page) + tag("ENDLINKURL", "")
						+ tag("CLOSESESSIONPAGEURL", base + "Close?conn_no=" + connNo) + tag("CUSTOMCHATURL", "")
						+ tag("AFTERAGREE", "1") + tag("USESSL", "0") + tag("USECRC", "0")
						+ tag("UPDATESVRADDR", "127.0.0.1") + tag("UPDATESVRPORT", "0") + tag("UPDATEWORKDIR", "update")
						+ tag("SSL_TYPE", "0") + tag("CONFIGFUNCTION", Long.toString(configFunction))
						+ tag("CONFIGOPTION", Long.toString(configOption)));
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">\n";
	}

	private static String roomId(String connNo) {
		return "R" + connNo;
	}

	private static String agentId(String connNo) {
		return "agent" + connNo;
	}

	private static String guid(String connNo) {
		return UUID.nameUUIDFromBytes(connNo.getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static void send(HttpExchange exchange, int status, String body, boolean gzip) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(bytes);
			out.close();
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.put(key, value);
			}
		}
		return params;
	}
}
