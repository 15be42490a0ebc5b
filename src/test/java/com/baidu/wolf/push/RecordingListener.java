/*
 * Turns MessagePushListener callbacks into strings in a blocking queue, so a test thread can wait
 * for results produced on other threads.
 */
package com.baidu.wolf.push;

import com.baidu.wolf.sdk.pubinter.push.MessagePushListener;
import com.baidu.wolf.sdk.pubinter.push.Response;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each result as "onSuccess CODE" or "onError CODE", in the order they come.
 */
class RecordingListener implements MessagePushListener {
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Override
	public void onSuccess(Response response) {
		results.add("onSuccess " + response.getErrorCode());
	}

	@Override
	public void onError(Response response) {
		results.add("onError " + response.getErrorCode());
	}

	String next() throws InterruptedException {
		// Returns null after 10 s without a result, so a missing callback fails an assertEquals
		// instead of hanging the test.
		return results.poll(10, TimeUnit.SECONDS);
	}

	boolean isEmpty() {
		return results.isEmpty();
	}
}
