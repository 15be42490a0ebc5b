package com.baidu.wolf.push.bean;

/**
 * Body of unregisterInfo. Public fields declared here, as Utils.objectToJsonString writes only those.
 */
public class UnregisterParam {
	public String deviceToken;
	public String appKey;
	public String version;

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
