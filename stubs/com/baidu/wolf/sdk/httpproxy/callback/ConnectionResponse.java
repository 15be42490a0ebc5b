/*
 * Stand-in for the host SDK's answer to one HTTP request: the status and the body as a String.
 */
package com.baidu.wolf.sdk.httpproxy.callback;

public class ConnectionResponse {
	private int responseCode;
	private Object recevicedObject;

	public ConnectionResponse(int responseCode, Object recevicedObject) {
		this.responseCode = responseCode;
		this.recevicedObject = recevicedObject;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public Object getRecevicedObject() {
		return recevicedObject;
	}
}
