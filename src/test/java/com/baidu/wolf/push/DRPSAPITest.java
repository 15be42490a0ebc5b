/*
 * Runs the push API end to end under Robolectric against a local DRPS server and a local tracking
 * service, both restarted for each test. Tests share one application context and the module's
 * singletons, so setUp disconnects any socket an earlier test left open. The tests cover register
 * then reregister with a stored token, user registration, a pushed message reaching the callback
 * and being ACKed, and an unreachable DRPS server.
 */
package com.baidu.wolf.push;

import static com.baidu.Eventually.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.drapi.drps.common.netty.bo.method.NettySender2DRPSPushParam;
import com.baidu.drapi.drps.stub.DRPSServerStub;
import com.baidu.wolf.push.stub.TrackServiceStub;
import com.baidu.wolf.sdk.pubinter.push.CIPushAPI;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push module with SERVER_PUSH, the default, as a host reaches it: the DRPS socket first, then
 * the tracking service, each against its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DRPSAPITest {
	private static final String APP_KEY = "app-key";

	/** The first test's application, which PushAPI keeps for the process. */
	private static Context context;

	private final TrackServiceStub track = new TrackServiceStub();
	private final DRPSServerStub drps = new DRPSServerStub(8812);
	private final RecordingListener listener = new RecordingListener();
	private CIPushAPI api;

	@Before
	public void setUp() throws Exception {
		track.start();
		drps.start();
		// Kept from the first test, so every test uses the application that PushAPI holds.
		if (context == null) {
			context = RuntimeEnvironment.getApplication();
		}
		api = new PushModule().getPushAPI(context);
		// Clears a connection and success flag left over from an earlier test in the same process.
		PushAPICenter.getInstance().getDRPSAPI().disconnectSocket();
	}

	@After
	public void tearDown() {
		drps.stop();
		track.stop();
	}

	private String drpsToken() {
		return PushAPICenter.getContent(context, PushAPICenter.DRPS_DEVICE_TOKEN);
	}

	private JSONObject last(String path) {
		List<JSONObject> bodies = track.getRequests(path);
		// The newest request body sent to the given path.
		return bodies.get(bodies.size() - 1);
	}

	@Test
	public void registerDeviceIdRegistersTheSocketThenReregisters() throws Exception {
		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onSuccess 0", listener.next());
		String token = drpsToken();
		assertEquals(64, token.length());
		// endsWith, since the deviceToken sent to registerInfo may carry more text before the DRPS
		// token.
		assertTrue(last("TrackService/registerInfo").getString("deviceToken").endsWith(token));
		assertTrue(track.isRegistered(APP_KEY, token));
		assertTrue(PushAPICenter.getInstance().getDRPSAPI().getDRPSSuccess());

		api.unregisterDeviceId();
		// The flag is false right after unregister, while the removal on the tracking service has
		// to be waited for.
		assertFalse(PushAPICenter.getInstance().getDRPSAPI().getDRPSSuccess());
		eventually("device unregistered", () -> !track.isRegistered(APP_KEY, token));

		// A token that a register would not give: only a reregister keeps it.
		String storedToken = token.replace(token.charAt(0), token.charAt(0) == 'f' ? 'e' : 'f');
		// This token was never issued by the server, yet it must survive the next
		// registerDeviceId. That proves the stored token is reused through a reregister and not
		// replaced by a new register.
		PushAPICenter.saveContent(context, PushAPICenter.DRPS_DEVICE_TOKEN, storedToken);
		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onSuccess 0", listener.next());
		assertEquals(storedToken, drpsToken());
		assertTrue(track.isRegistered(APP_KEY, storedToken));
	}

	@Test
	public void registerUserIdConnectsTheSocketFirst() throws Exception {
		api.registerUserId(APP_KEY, "1.0", 88, "session-8", listener);
		assertEquals("onSuccess 0", listener.next());
		assertTrue(PushAPICenter.getInstance().getDRPSAPI().getDRPSSuccess());
		JSONObject registration = last("TrackService/registerUseridAfterSuccessLogin");
		// The userid and sessionId given to registerUserId must reach the tracking service's
		// request body.
		assertEquals(88, registration.getLong("userid"));
		assertEquals("session-8", registration.getString("sessionId"));
		assertEquals(Long.valueOf(88), track.getUserid(APP_KEY, drpsToken()));
	}

	@Test
	public void pushedMessageReachesTheCallbackAndIsAcked() throws Exception {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		api.setMessageCallback(messages::add);
		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onSuccess 0", listener.next());

		// Pushes to the stored token. A result of 1 means one device got the message, and 123 is
		// the msgid the ACK must carry.
		assertEquals(1, drps.push(new NettySender2DRPSPushParam(new String[] { drpsToken() }, "hello", null, null, 123)));
		assertEquals("hello", messages.poll(10, TimeUnit.SECONDS));
		// The ACK is grouped under the current month as 1 to 12, because Calendar.MONTH counts
		// from 0. For example, March gives "3".
		String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		eventually("ACK recorded", () -> drps.getAckedMsgIds(month).contains(123L));
	}

	@Test
	public void unreachableDrpsHostGivesNoSuccess() throws Exception {
		drps.stop();
		api.registerDeviceId(APP_KEY, "1.0", listener);
		// With no server, the connect fails and the failure must reach logService/info with
		// "connect" in its text.
		eventually("failure logged", () -> !track.getRequests("logService/info").isEmpty());
		assertTrue(last("logService/info").getString("content").contains("connect"));
		assertFalse(PushAPICenter.getInstance().getDRPSAPI().getDRPSSuccess());
		// The listener must have received nothing, neither success nor failure.
		assertTrue(listener.isEmpty());
	}
}
