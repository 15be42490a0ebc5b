/*
 * Public push API exposed as a CIPushAPI singleton, where each method forwards to the
 * PushAPICenter singleton and adds only logging and locking. The first getInstance call stores the
 * Context and runs PushAPICenter.init. That call must come before any other method, because init
 * is what creates the helpers the center uses. Most methods synchronize on this instance, so the
 * center sees one of them at a time from this side.
 */
package com.baidu.wolf.push;

import android.content.Context;

import com.baidu.wolf.sdk.pubinter.push.CIPushAPI;
import com.baidu.wolf.sdk.pubinter.push.MessagePushListener;
import com.baidu.wolf.sdk.pubinter.push.PushServiceCallBack;

public class PushAPI implements CIPushAPI {
	private static final String TAG = "MessagePush";
	private static PushAPI instance = null;
	/**
	 * Holds the Context from the first getInstance call only. Later calls never replace it.
	 */
	private static Context context = null;

	private PushAPI() {
	}

	/**
	 * Only the first call uses its Context argument, and later arguments are ignored. The class
	 * lock makes sure the center's init runs once, even when several threads call at the same
	 * time.
	 */
	public static synchronized PushAPI getInstance(Context ct) {
		if (instance == null) {
			context = ct;
			PushAPICenter.getInstance().init(context);
			instance = new PushAPI();
		}
		return instance;
	}

	/** 注册deviceId */
	public synchronized void registerDeviceId(String appKey, String version,
			MessagePushListener messagePushListener) {
		LogUtil.D(TAG, " registerDeviceId +appKeya= " + appKey);
		PushAPICenter.getInstance().registerDeviceId(appKey, version,
				messagePushListener);
	}

	/** 反注册deviceId */
	public synchronized void unregisterDeviceId() {
		LogUtil.D(TAG, "unregisterDeviceId");
		PushAPICenter.getInstance().unregisterDeviceId();
	}

	/**
	 * This overload is not synchronized. The center throws for any type other than SERVER_PUSH or
	 * YUN_PUSH.
	 */
	public void unregisterDeviceId(int pushSystemType) throws Exception {
		PushAPICenter.getInstance().unregisterDeviceId(pushSystemType);
	}

	/** 注册userId */
	public synchronized void registerUserId(String appKey, String version,
			long userId, String sessionId,
			MessagePushListener messagePushListener) {
		LogUtil.D(TAG, " registerUserId + appKey= " + appKey);
		LogUtil.D(TAG, "registerUserId Userid=" + userId);
		PushAPICenter.getInstance().registerUserId(appKey, version, userId,
				sessionId, messagePushListener);
	}

	/** 反注册userId */
	public synchronized void unregisterUserId() {
		PushAPICenter.getInstance().unregisterUserId();
	}

	public void unregisterUserId(int pushSystemType) throws Exception {
		PushAPICenter.getInstance().unregisterUserId(pushSystemType);
	}

	/** 获取注册状态 */
	public synchronized void getRegisterStatus(
			MessagePushListener messagePushListener) {
		PushAPICenter.getInstance().getRegisterStatus(messagePushListener);
	}

	/** 获取启动推送类型 */
	public synchronized void getStartPushSystem(String appKey,
			MessagePushListener messagePushListener) {
		PushAPICenter.getInstance().getStartPushSystem(appKey,
				messagePushListener);
	}

	/** 获取当前启动的推送系统类型 : 0:DRP云推送, 1:baidu云推送， 默认为0 */
	public int getPushSystemType() {
		// Returns the center's in-memory value. Init restores it from stored preferences, and
		// setChannelId or setPushSystemType can change it.
		return PushAPICenter.getInstance().getPushSystemType();
	}

	/**
	 * 设置推送系统, 0:DRP云推送, 1:baidu云推送， 默认为0 当获取到ChannelId，就相当于是使用baidu推送，设置为1
	 */
	public void setPushSystemType(int pushSystemType) {
		// The center also saves the new type and records the matching token as the current device
		// token.
		PushAPICenter.getInstance().setPushSystemType(pushSystemType);
	}

	/** 将baidu推送的channelId传入DRP云推送SDK */
	public void setChannelId(String channelId) {
		// In the center, this also switches the in-memory type to YUN_PUSH and runs the
		// device-token check on the given id.
		PushAPICenter.getInstance().setChannelId(channelId);
	}

	public synchronized void setMessageCallback(
			PushServiceCallBack<String> callBack) {
		// The callback is handed only to the DRPS helper.
		PushAPICenter.getInstance().setMessageCallback(callBack);
	}

	/** 设置服务器 */
	public synchronized void setUseTestServer(boolean isUseTestServer) {
		// Switches the center's log URL and both helpers between the test and online servers.
		PushAPICenter.getInstance().setUseTestServer(isUseTestServer);
	}
}
