/*
 * Stand-in for the host SDK's callback that receives each pushed message.
 */
package com.baidu.wolf.sdk.pubinter.push;

public interface PushServiceCallBack<T> {
	void onMessage(T message);
}
