/*
 * Stand-in for the host SDK's HTTP proxy: a synchronous POST through HttpURLConnection. Every
 * HTTP status comes back as it is; a connection that fails gives null.
 */
package com.baidu.wolf.sdk.httpproxy.core;

import com.baidu.wolf.sdk.httpproxy.callback.ConnectionResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpCore {
	private static final HttpCore INSTANCE = new HttpCore();

	public static HttpCore getInstace() {
		return INSTANCE;
	}

	/**
	 * Only the synchronous form is stood in for: callback and isAsync are not read.
	 */
	public ConnectionResponse httpRequest(int requestCode, Object callback, String url, byte[] body,
			boolean isAsync, Map<String, String> headers) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = connection.getOutputStream();
			out.write(body == null ? new byte[0] : body);
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					received.write(buffer, 0, n);
				}
				in.close();
			}
			return new ConnectionResponse(code, received.toString("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}
}
