/*
 * Stand-in for the HTTP tracking service, on loopback at the test URLs' ports: 8811 for the
 * /json/ requests of DRPTAPI and 8080 for the /eye-web/json/ logs of PushAPICenter. It reads the
 * {"body":{...}} that Utils.addBody sends, keeps the registered device tokens and user ids per
 * appKey, records every request body, and answers {"body":{"status":0,"code":...}}. Tests and the
 * example start it.
 */
package com.baidu.wolf.push.stub;

import com.baidu.wolf.push.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TrackServiceStub {
	public static final int CODE_OK = 0;
	public static final int CODE_INVALID = 1; // empty appKey or device token
	public static final int CODE_NOT_REGISTERED = 2;
	private static final long NO_USER = -1;

	private HttpServer drptServer;
	private HttpServer eyeServer;
	/** appKey and device token, joined by a space, to the user id bound to them or NO_USER. */
	private final Map<String, Long> registered = new ConcurrentHashMap<String, Long>();
	private final Map<String, List<JSONObject>> requests = new ConcurrentHashMap<String, List<JSONObject>>();
	private volatile int pushSystemType = 0;

	public void start() throws IOException {
		drptServer = start(8811, "/json/");
		eyeServer = start(8080, "/eye-web/json/");
	}

	public void stop() {
		drptServer.stop(0);
		eyeServer.stop(0);
	}

	/** The pushSystemType that getStartPushSystem answers. */
	public void setPushSystemType(int pushSystemType) {
		this.pushSystemType = pushSystemType;
	}

	/** The bodies received at the path below json/, such as "TrackService/registerInfo". */
	public List<JSONObject> getRequests(String path) {
		List<JSONObject> bodies = requests.get(path);
		return bodies == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(bodies);
	}

	public boolean isRegistered(String appKey, String deviceToken) {
		return registered.containsKey(appKey + " " + deviceToken);
	}

	/** The user id bound to the device token, or null if none is. */
	public Long getUserid(String appKey, String deviceToken) {
		Long userid = registered.get(appKey + " " + deviceToken);
		return userid == null || userid == NO_USER ? null : userid;
	}

	private HttpServer start(int port, final String prefix) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(prefix.length());
				int status = 200;
				String answer;
				try {
					String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					JSONObject body = new JSONObject(text).getJSONObject("body");
					requests.computeIfAbsent(path, key -> new CopyOnWriteArrayList<JSONObject>()).add(body);
					JSONObject result = new JSONObject().put("status", 0);
					Integer code = answer(path, body, result);
					if (code == null) {
						status = 404;
					}
					answer = new JSONObject().put("body", result.put("code", code)).toString();
				} catch (Exception e) {
					status = 400;
					answer = String.valueOf(e);
				}
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Handles one request and returns its code, or null for a path that the service lacks.
	 */
	private Integer answer(String path, JSONObject body, JSONObject result) throws Exception {
		if (path.equals("logService/info")) {
			return CODE_OK;
		}
		if (path.equals("PushControlService/getStartPushSystem")) {
			result.put("pushSystemType", pushSystemType);
			return CODE_OK;
		}
		String appKey = body.optString("appKey");
		String deviceToken = deviceToken(body.optString("deviceToken"), appKey);
		if (appKey.isEmpty() || deviceToken == null) {
			return CODE_INVALID;
		}
		String key = appKey + " " + deviceToken;
		if (path.equals("TrackService/registerInfo")) {
			registered.putIfAbsent(key, NO_USER);
		} else if (path.equals("TrackService/registerUseridAfterSuccessLogin")) {
			registered.put(key, body.getLong("userid"));
		} else if (path.equals("TrackService/unregisterInfo")) {
			registered.remove(key);
		} else if (path.equals("TrackService/unregisterUseridAfterLogout")) {
			registered.replace(key, NO_USER);
		} else if (path.equals("TrackService/getRegisterStatus")) {
			return registered.containsKey(key) ? CODE_OK : CODE_NOT_REGISTERED;
		} else {
			return null;
		}
		return CODE_OK;
	}

	/**
	 * The client sends MD5(token + appKey) in 32 hex characters, then the token. Gives the token,
	 * or null when it is empty or the MD5 does not match.
	 */
	private static String deviceToken(String sent, String appKey) {
		if (sent.length() <= 32) {
			return null;
		}
		String token = sent.substring(32);
		return sent.startsWith(MD5Util.getMD5(token + appKey)) ? token : null;
	}
}
