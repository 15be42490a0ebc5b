/*
 * One shared MultiPushClient with a fixed name, created lazily under the class lock.
 */
package com.baidu.drapi.drps.client;

/**
 * 在一个JVM内只有一个推送实例的客户端
 *
 */
public class PushClient extends MultiPushClient {
	
	private static PushClient instance = null;

	private PushClient() {
		super("[PUSH CLIENT]");
	}
	
	public static synchronized PushClient getInstance() {
		if (instance == null) {
			instance = new PushClient();
		}
		
		return instance;
	}

}
