/*
 * Runs the whole flow once as a host and app would, printing each step: start both stubs, register
 * the device, push a message to the stored DRPS token, bind a user, query status, unregister, then
 * query again. Listener results and pushed messages share one queue. Each print() takes the next
 * entry, waiting up to 10 s, and prints null if none arrived. The finally block stops both stubs
 * even if a step throws, so their ports are released.
 */
package com.baidu.wolf.push;

import android.content.Context;

import com.baidu.drapi.drps.common.netty.bo.method.NettySender2DRPSPushParam;
import com.baidu.drapi.drps.stub.DRPSServerStub;
import com.baidu.wolf.push.stub.TrackServiceStub;
import com.baidu.wolf.sdk.pubinter.push.CIPushAPI;
import com.baidu.wolf.sdk.pubinter.push.MessagePushListener;
import com.baidu.wolf.sdk.pubinter.push.Response;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host SDK that loads PushModule and the app that uses its API, under
 * Robolectric, against the DRPS and tracking-service stand-ins. Run it with
 * mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
	private static final String APP_KEY = "example-app";

	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Test
	public void run() throws Exception {
		TrackServiceStub track = new TrackServiceStub();
		DRPSServerStub drps = new DRPSServerStub(8812);
		track.start();
		drps.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			CIPushAPI api = new PushModule().getPushAPI(context);
			// Pushed messages land in the same queue as listener results, so the print() after the
			// push shows the delivered message.
			api.setMessageCallback(message -> events.add("message: " + message));

			api.registerDeviceId(APP_KEY, "1.0", listener("registerDeviceId"));
			print();
			// The device token comes from the module's stored content; the push below targets it.
			String token = PushAPICenter.getContent(context, PushAPICenter.DRPS_DEVICE_TOKEN);
			System.out.println("DRPS device token: " + token);

			int sent = drps.push(new NettySender2DRPSPushParam(new String[] { token }, "Hello, device", null, null, 1));
			// The count is 0 when no open DRPS channel is registered under the token.
			System.out.println("the DRPS stand-in pushed to " + sent + " channel(s)");
			print();

			api.registerUserId(APP_KEY, "1.0", 1001, "example-session", listener("registerUserId"));
			print();
			api.getRegisterStatus(listener("getRegisterStatus"));
			print();
			api.unregisterUserId();
			api.unregisterDeviceId();
			api.getRegisterStatus(listener("getRegisterStatus after unregistering"));
			print();
		} finally {
			drps.stop();
			track.stop();
		}
	}

	/**
	 * Tags each result with the call's name, so the printed lines show which request answered.
	 */
	private MessagePushListener listener(final String call) {
		return new MessagePushListener() {
			@Override
			public void onSuccess(Response response) {
				events.add(call + ": onSuccess, code " + response.getErrorCode());
			}

			@Override
			public void onError(Response response) {
				events.add(call + ": onError, code " + response.getErrorCode());
			}
		};
	}

	private void print() throws InterruptedException {
		System.out.println(events.poll(10, TimeUnit.SECONDS));
	}
}
