package com.baidu.wolf.push.bean;

/**
 * Body of registerInfo and getRegisterStatus. Public fields declared here, as Utils.objectToJsonString writes only those.
 */
public class RegisterParam {
	public String deviceToken;
	public String appKey;
	public String version;
	public String oldDeviceToken;
	public int pushSystemType;

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setOldDeviceToken(String oldDeviceToken) {
		this.oldDeviceToken = oldDeviceToken;
	}

	public void setPushSystemType(int pushSystemType) {
		this.pushSystemType = pushSystemType;
	}
}
