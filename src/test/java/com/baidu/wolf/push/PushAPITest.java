/*
 * Drives the push API that PushModule hands out, through the CIPushAPI interface, against a
 * TrackServiceStub that records each request body and keeps registrations per appKey and device
 * token. Each test gets a fresh stub and listener, points the API at the test server, sets a
 * channel id and registers before it unregisters or queries status. Listener results are read in
 * arrival order through RecordingListener.next(). Calls that take no listener are checked by
 * polling the stub with eventually(). The last two tests call the static PushAPICenter helpers
 * directly on the shared context.
 */
package com.baidu.wolf.push;

import static com.baidu.Eventually.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.baidu.wolf.push.stub.TrackServiceStub;
import com.baidu.wolf.sdk.pubinter.push.CIPushAPI;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push module with the YUN_PUSH channel id, as a host reaches it, against the tracking-service
 * stand-in. PushAPI keeps the context of the first test, as a host's process would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAPITest {
	private static final String APP_KEY = "app-key";

	/**
	 * JUnit builds a new test instance for each test, so every test starts with an empty stub
	 * holding no registrations or recorded requests.
	 */
	private final TrackServiceStub track = new TrackServiceStub();
	/**
	 * One queue serves every call in a test, so each next() must match the calls in the order they
	 * were made.
	 */
	private final RecordingListener listener = new RecordingListener();
	/** The first test's application, which PushAPI keeps for the process. */
	private static Context context;
	private CIPushAPI api;

	@Before
	public void setUp() throws Exception {
		track.start();
		// Later tests reuse this application rather than a new one, so their direct reads of
		// stored content use the same context that PushAPI writes through.
		if (context == null) {
			context = RuntimeEnvironment.getApplication();
		}
		api = new PushModule().getPushAPI(context);
		// Reset for every test because channelIdRegistersTheDevice turns it off; the test server's
		// URLs are the loopback ports that the stub serves.
		api.setUseTestServer(true);
	}

	@After
	public void tearDown() {
		// Frees ports 8811 and 8080 so that the next test's start() can bind them again.
		track.stop();
	}

	/**
	 * Gives the newest body recorded at the path; when nothing reached that path, get(-1) throws
	 * and the test fails.
	 */
	private JSONObject last(String path) {
		List<JSONObject> bodies = track.getRequests(path);
		return bodies.get(bodies.size() - 1);
	}

	@Test
	public void channelIdRegistersTheDevice() throws Exception {
		api.setChannelId("channel-1");
		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onSuccess 0", listener.next());
		assertTrue(track.isRegistered(APP_KEY, "channel-1"));
		// Setting a channel id makes the registration carry YUN_PUSH as its push system type.
		assertEquals(PushAPICenter.YUN_PUSH, last("TrackService/registerInfo").getInt("pushSystemType"));

		// An empty appKey makes the stub answer CODE_INVALID, which arrives through onError.
		api.registerDeviceId("", "1.0", listener);
		assertEquals("onError " + TrackServiceStub.CODE_INVALID, listener.next());

		// With the test server off, the request no longer reaches the stub, and the listener gets
		// DRPTAPI.RESPONSE_STATUS_EXCEPTION.
		api.setUseTestServer(false);
		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onError " + DRPTAPI.RESPONSE_STATUS_EXCEPTION, listener.next());
	}

	@Test
	public void userIdRegistersAndUnregisters() throws Exception {
		api.setChannelId("channel-2");
		api.registerUserId(APP_KEY, "1.0", 77, "session-1", listener);
		assertEquals("onSuccess 0", listener.next());
		assertEquals(Long.valueOf(77), track.getUserid(APP_KEY, "channel-2"));

		// This call takes no listener, so the test polls the stub until the user id is gone.
		api.unregisterUserId();
		eventually("userid unbound", () -> track.getUserid(APP_KEY, "channel-2") == null);

		// Unbinding leaves the device entry in place (the stub only resets its user id), so a
		// second bind, here to 78, succeeds again.
		api.registerUserId(APP_KEY, "1.0", 78, "session-1", listener);
		assertEquals("onSuccess 0", listener.next());
		api.unregisterUserId(PushAPICenter.YUN_PUSH);
		eventually("userid unbound by type", () -> track.getUserid(APP_KEY, "channel-2") == null);
		// fail() throws an AssertionError, which is not an Exception, so this catch cannot swallow
		// it; only a thrown rejection passes.
		try {
			api.unregisterUserId(2);
			fail("type 2 accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void deviceIdUnregistersAndReportsItsStatus() throws Exception {
		api.setChannelId("channel-3");
		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onSuccess 0", listener.next());
		api.getRegisterStatus(listener);
		assertEquals("onSuccess 0", listener.next());

		api.unregisterDeviceId();
		eventually("device unregistered", () -> !track.isRegistered(APP_KEY, "channel-3"));
		// After the stub drops the entry, the status query reports CODE_NOT_REGISTERED through
		// onError.
		api.getRegisterStatus(listener);
		assertEquals("onError " + TrackServiceStub.CODE_NOT_REGISTERED, listener.next());

		api.registerDeviceId(APP_KEY, "1.0", listener);
		assertEquals("onSuccess 0", listener.next());
		api.unregisterDeviceId(PushAPICenter.YUN_PUSH);
		eventually("device unregistered by type", () -> !track.isRegistered(APP_KEY, "channel-3"));
		try {
			api.unregisterDeviceId(-1);
			fail("type -1 accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void pushSystemTypeIsStoredAndRestored() throws Exception {
		track.setPushSystemType(PushAPICenter.SERVER_PUSH);
		api.getStartPushSystem(APP_KEY, listener);
		assertEquals("onSuccess 0", listener.next());
		// The type comes from the stub's getStartPushSystem answer, not from a setter.
		assertEquals(PushAPICenter.SERVER_PUSH, api.getPushSystemType());

		api.setChannelId("channel-4");
		// The channel id switches the type to YUN_PUSH in memory only: after init re-reads the
		// stored state, SERVER_PUSH comes back.
		assertEquals(PushAPICenter.YUN_PUSH, api.getPushSystemType());
		PushAPICenter.getInstance().init(context);
		assertEquals(PushAPICenter.SERVER_PUSH, api.getPushSystemType());

		// setPushSystemType, unlike setChannelId, changes the stored type, so YUN_PUSH survives
		// the next init.
		api.setPushSystemType(PushAPICenter.YUN_PUSH);
		PushAPICenter.getInstance().init(context);
		assertEquals(PushAPICenter.YUN_PUSH, api.getPushSystemType());
	}

	@Test
	public void sendLogReachesTheLogService() throws Exception {
		PushAPICenter.getInstance().sendLog("ExceptionLog", "something failed", 99);
		JSONObject log = last("logService/info");
		assertEquals("ExceptionLog", log.getString("type"));
		// The log text, message id and foreground flag arrive as a JSON string nested inside the
		// log body's content field.
		JSONObject content = new JSONObject(log.getString("content"));
		assertEquals(99, content.getLong("msgid"));
		assertTrue(content.has("foreground"));
		assertEquals("something failed", content.getString("log"));
	}

	@Test
	public void storedTokensKeepTwoSlots() throws Exception {
		PushAPICenter.saveContent(context, "some key", "some value");
		assertEquals("some value", PushAPICenter.getContent(context, "some key"));
		assertNull(PushAPICenter.getContent(context, "missing key"));
		// Writes a raw value where getContent looks for this key: a preferences file named
		// MD5(key), under the entry MD5(name). getContent then yields null rather than the raw
		// text.
		String name = MD5Util.getMD5("some key");
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putString(MD5Util.getMD5(name), "not encrypted").commit();
		assertNull(PushAPICenter.getContent(context, "some key"));

		// Empties the new slot first, so the trace below starts from "": A gives (A, A), B gives
		// (A, B), and B again leaves (A, B).
		PushAPICenter.saveContent(context, PushAPICenter.NEW_DEVICE_TOKEN, "");
		PushAPICenter.checkDeviceToken(context, "A");
		assertSlots("A", "A");
		PushAPICenter.checkDeviceToken(context, "B");
		assertSlots("A", "B");
		PushAPICenter.checkDeviceToken(context, "B");
		assertSlots("A", "B");
	}

	private void assertSlots(String oldToken, String newToken) {
		assertEquals(oldToken, PushAPICenter.getContent(context, PushAPICenter.OLD_DEVICE_TOKEN));
		assertEquals(newToken, PushAPICenter.getContent(context, PushAPICenter.NEW_DEVICE_TOKEN));
	}
}
