/*
 * Stand-in for the host SDK's push API, as apps reach it through the host: every public instance
 * method of the module's PushAPI.
 */
package com.baidu.wolf.sdk.pubinter.push;

public interface CIPushAPI {
	void registerDeviceId(String appKey, String version, MessagePushListener messagePushListener);

	void unregisterDeviceId();

	void unregisterDeviceId(int pushSystemType) throws Exception;

	void registerUserId(String appKey, String version, long userId, String sessionId,
			MessagePushListener messagePushListener);

	void unregisterUserId();

	void unregisterUserId(int pushSystemType) throws Exception;

	void getRegisterStatus(MessagePushListener messagePushListener);

	void getStartPushSystem(String appKey, MessagePushListener messagePushListener);

	int getPushSystemType();

	void setPushSystemType(int pushSystemType);

	void setChannelId(String channelId);

	void setMessageCallback(PushServiceCallBack<String> callBack);

	void setUseTestServer(boolean isUseTestServer);
}
