/*
 * Carries the request that binds a logged-in user id and session to this device's token for an
 * appKey and version. Every setter only assigns its public field, with no check.
 */
package com.baidu.wolf.push.bean;

/**
 * Body of registerUseridAfterSuccessLogin. Public fields declared here, as Utils.objectToJsonString writes only those.
 */
public class RegisterUseridParam {
	public String appKey;
	public String version;
	public String deviceToken;
	public String oldDeviceToken;
	public String sessionId;
	/**
	 * The two primitive fields cannot be null: userid and pushSystemType stay 0 until they are
	 * set, while the String fields stay null.
	 */
	public long userid;
	public int pushSystemType;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setOldDeviceToken(String oldDeviceToken) {
		this.oldDeviceToken = oldDeviceToken;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public void setPushSystemType(int pushSystemType) {
		this.pushSystemType = pushSystemType;
	}
}
