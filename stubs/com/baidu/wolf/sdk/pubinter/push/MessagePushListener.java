/*
 * Stand-in for the host SDK's listener of one push request's result.
 */
package com.baidu.wolf.sdk.pubinter.push;

public interface MessagePushListener {
	void onSuccess(Response response);

	void onError(Response response);
}
