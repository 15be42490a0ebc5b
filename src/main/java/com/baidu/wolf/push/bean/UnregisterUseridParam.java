/*
 * Carries the request that drops the user id bound to a device token for an appKey and version.
 * Each setter only assigns its public field, with no check.
 */
package com.baidu.wolf.push.bean;

/**
 * Body of unregisterUseridAfterLogout. Public fields declared here, as Utils.objectToJsonString writes only those.
 */
public class UnregisterUseridParam {
	public String deviceToken;
	public String appKey;
	public String version;
	public String sessionId;
	/**
	 * Stays 0, not null, when setUserid is not called.
	 */
	public long userid;

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}
}
