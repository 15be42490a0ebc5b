/*
 * Process-wide coordinator for push registration, which owns two helpers, DRPSAPI and DRPTAPI,
 * that share one single-thread executor. init must run first: it creates the helpers, puts the
 * device uuid into the log request headers, and restores the chosen push system type from storage.
 * The register methods store their parameters on both helpers. Under SERVER_PUSH they register
 * through DRPT only once DRPS reports success; otherwise they only start the DRPS connection.
 * Under YUN_PUSH they register through DRPT directly. Values are kept encrypted in per-key
 * SharedPreferences through saveContent and getContent, and checkDeviceToken keeps a
 * current/previous token pair there. sendLog posts a diagnostic record to the log service.
 */
package com.baidu.wolf.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.wolf.push.bean.LogParam;
import com.baidu.wolf.sdk.httpproxy.callback.ConnectionResponse;
import com.baidu.wolf.sdk.httpproxy.core.HttpCore;
import com.baidu.wolf.sdk.pubinter.push.MessagePushListener;
import com.baidu.wolf.sdk.pubinter.push.PushServiceCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PushAPICenter {
	private static final String TAG = PushAPICenter.class.getSimpleName();
	private static final String EYE_ONLINE_URL_HEAD = "https://api.example/eye-web/json/";
	private static final String EYE_TEST_URL_HEAD = "http://test-server.example:8080/eye-web/json/";

	private static final String LOG_URL = "logService/info";
	/**
	 * Starts on the test server, and moves to the online server only after
	 * setUseTestServer(false).
	 */
	private String logUrl = EYE_TEST_URL_HEAD + LOG_URL;
	/**
	 * Headers sent with each log request. The uuid entry is filled in by init.
	 */
	private HashMap<String, String> headParameter = new HashMap<String, String>();

	/**
	 * Holds SERVER_PUSH, YUN_PUSH or NO_PUSH. Init restores it from storage, but only
	 * setPushSystemType writes it back.
	 */
	private int pushSystemType = SERVER_PUSH; // 0代表drp 1代表baidu
	private String uuid = null;
	/**
	 * Created in init and passed to both helpers, so their queued work runs one task at a time on
	 * one thread.
	 */
	private ExecutorService singleThreadExecutor = null;
	private DRPTAPI drptAPI = null;
	private DRPSAPI drpsAPI = null;
	/**
	 * The key from the latest register or getStartPushSystem call. sendLog reports it as the
	 * product.
	 */
	private String appKey = null;
	private Context context = null;

	public static final String PUSH_SYSTEM_TYPE = "pushsystemtype";
	public static final String NEW_DEVICE_TOKEN = "deviceToken";
	public static final String OLD_DEVICE_TOKEN = "oldDeviceToken";

	// 打开百度推送相关字段
	public static final String CHANNEL_ID = "channelId";
	public static final String DRPS_DEVICE_TOKEN = "drpsdeviceToken";

	// 推送系统类型
	public static final int SERVER_PUSH = 0;
	public static final int YUN_PUSH = 1;
	public static final int NO_PUSH = -1;

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
	 * class initialization makes that happen exactly once.
	 */
	private static class InnerFactory {
		private static PushAPICenter instance = new PushAPICenter();
	}

	private PushAPICenter() {
	}

	public static PushAPICenter getInstance() {
		return InnerFactory.instance;
	}

	/**
	 * Must run before any other instance method, since the helpers are null until then. Calling it
	 * again builds a new executor and new helpers and drops the references to the old ones.
	 */
	public void init(Context context) {
		this.context = context;
		singleThreadExecutor = Executors.newSingleThreadExecutor();
		drpsAPI = new DRPSAPI(context, singleThreadExecutor);
		drptAPI = new DRPTAPI(context, singleThreadExecutor);

		uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();
		headParameter.put("Content-Type", "text/json; charset=utf-8");
		headParameter.put("uuid", uuid);

		// 获取pushSystemType
		if (!TextUtils.isEmpty(getContent(context, PUSH_SYSTEM_TYPE))) {
			// setPushSystemType stores the type as decimal text. When nothing is stored, or
			// decryption fails, getContent returns null, so the SERVER_PUSH default is kept.
			pushSystemType = Integer.valueOf(getContent(context,
					PUSH_SYSTEM_TYPE));
		}
	}

	public synchronized void registerDeviceId(String appKey, String version,
			MessagePushListener messagePushListener) {

		this.appKey = appKey;
		drpsAPI.setAppKey(appKey);
		drpsAPI.setVersion(version);
		drptAPI.setRegisterDeviceIdParam(appKey, version, messagePushListener);
		// The parameters and operation are stored before the branch. In the DRPS branch this
		// method only calls connectAndRegDrps and does not register with DRPT itself.
		drptAPI.setDrptRegisterOperation(DRPTAPI.OPERATION_REGISTER_DEVICE_ID);

		// With NO_PUSH or any other value, neither branch runs, so the call only stores the
		// parameters.
		if (pushSystemType == SERVER_PUSH) {
			// 如果通道没有成功,则先注册通道
			if (drpsAPI.getDRPSSuccess()) {
				drptAPI.registerDeviceId(appKey, version, messagePushListener);
			} else {
				drpsAPI.connectAndRegDrps();
			}
		} else if (pushSystemType == YUN_PUSH) {
			drptAPI.registerDeviceId(appKey, version, messagePushListener);
		}
	}

	/**
	 * Unregisters both stored tokens whatever the current type is, then closes the DRPS socket. A
	 * token that was never stored is passed as null.
	 */
	public synchronized void unregisterDeviceId() {
		drptAPI.unregisterDeviceId(getContent(context, CHANNEL_ID));
		drptAPI.unregisterDeviceId(getContent(context, DRPS_DEVICE_TOKEN));
		drpsAPI.disconnectSocket();
	};

	public synchronized void unregisterDeviceId(int pushSystemType)
			throws Exception {
		// Example: SERVER_PUSH unregisters the DRPS token and disconnects, YUN_PUSH unregisters
		// only the channel id, and -1 throws.
		if (pushSystemType == SERVER_PUSH) {
			drptAPI.unregisterDeviceId(getContent(context, DRPS_DEVICE_TOKEN));
			drpsAPI.disconnectSocket();
		} else if (pushSystemType == YUN_PUSH) {
			drptAPI.unregisterDeviceId(getContent(context, CHANNEL_ID));
		} else {
			throw new Exception("wrong pushSystemType");
		}
	};

	public synchronized void getRegisterStatus(
			MessagePushListener messagePushListener) {
		drptAPI.getRegisterStatus(messagePushListener);
	}

	public synchronized void registerUserId(String appKey, String version,
			long userId, String sessionId,
			MessagePushListener messagePushListener) {

		this.appKey = appKey;
		drpsAPI.setAppKey(appKey);
		drpsAPI.setVersion(version);
		// Unlike registerDeviceId, this also gives the user id to DRPS.
		drpsAPI.setUserId(userId);
		drptAPI.setRegisterUserIdParam(appKey, version, userId, sessionId,
				messagePushListener);
		drptAPI.setDrptRegisterOperation(DRPTAPI.OPERATION_REGISTER_USER_ID);

		if (pushSystemType == SERVER_PUSH) {
			// 如果通道没有成功,则先注册通道
			if (drpsAPI.getDRPSSuccess()) {
				drptAPI.registerUserId(appKey, version, userId, sessionId,
						messagePushListener);
			} else {
				drpsAPI.connectAndRegDrps();
			}
		} else if (pushSystemType == YUN_PUSH) {
			drptAPI.registerUserId(appKey, version, userId, sessionId,
					messagePushListener);
		}
	};

	/**
	 * Unlike unregisterDeviceId, this leaves the DRPS socket connected.
	 */
	public synchronized void unregisterUserId() {
		drptAPI.unregisterUserId(getContent(context, CHANNEL_ID));
		drptAPI.unregisterUserId(getContent(context, DRPS_DEVICE_TOKEN));
	};

	public synchronized void unregisterUserId(int pushSystemType)
			throws Exception {
		if (pushSystemType == SERVER_PUSH) {
			drptAPI.unregisterUserId(getContent(context, DRPS_DEVICE_TOKEN));
		} else if (pushSystemType == YUN_PUSH) {
			drptAPI.unregisterUserId(getContent(context, CHANNEL_ID));
		} else {
			throw new Exception("wrong pushSystemType");
		}
	};

	public synchronized void setMessageCallback(
			PushServiceCallBack<String> callBack) {
		drpsAPI.setMessageCallback(callBack);
	}

	public synchronized void setUseTestServer(boolean isUseTestServer) {
		if (isUseTestServer)
			logUrl = EYE_TEST_URL_HEAD + LOG_URL;
		else
			logUrl = EYE_ONLINE_URL_HEAD + LOG_URL;
		// Both helpers get the same flag, so log, DRPS and DRPT traffic all point at the same
		// environment.
		drpsAPI.setUseTestServer(isUseTestServer);
		drptAPI.setUseTestServer(isUseTestServer);
	}

	public synchronized void getStartPushSystem(String appKey,
			MessagePushListener messagePushListener) {
		this.appKey = appKey;
		drptAPI.getStartPushSystem(appKey, messagePushListener);
	}

	public int getPushSystemType() {
		return pushSystemType;
	}

	// 保存baidu推送的channelId
	public void setChannelId(String channelId) {
		// pushSystemType 设为1
		pushSystemType = YUN_PUSH;
		saveContent(context, CHANNEL_ID, channelId);
		// 检测DeviceToken设备
		checkDeviceToken(context, channelId);
	}

	/**
	 * The stored token of the chosen system, if present, becomes the current device token. The
	 * type is saved last. Example: choosing YUN_PUSH with a stored channel c2, while the current
	 * token is c1, leaves old=c1 and new=c2.
	 */
	public synchronized void setPushSystemType(int pushSystemType) {
		// 保存到sharepreferences
		this.pushSystemType = pushSystemType;

		if (pushSystemType == SERVER_PUSH) {
			if (!TextUtils
					.isEmpty(getContent(context, DRPS_DEVICE_TOKEN)))
				checkDeviceToken(context,
						getContent(context, DRPS_DEVICE_TOKEN));
		} else if (pushSystemType == YUN_PUSH) {
			if (!TextUtils.isEmpty(getContent(context, CHANNEL_ID)))
				checkDeviceToken(context, getContent(context, CHANNEL_ID));
		}
		saveContent(context, PUSH_SYSTEM_TYPE, String.valueOf(pushSystemType));
	}

	/**
	 * Builds a LogParam in which hardware is the current device token, and sends it to logUrl. Any
	 * exception while building or sending is caught and dropped, so callers never see a failure.
	 */
	public void sendLog(final String type, final String log, final long msgId) {

		try {
			LogParam logParam = new LogParam();
			logParam.platform = "Android";
			try {
				logParam.hardware = getContent(context, NEW_DEVICE_TOKEN);
				logParam.network = PushAPICenter.getNetworkType(context);
			} catch (Exception e) {
				logParam.hardware = "Exception";
				logParam.network = "Exception";
			}
			logParam.phone = Build.MODEL;
			logParam.product = appKey;

			logParam.pversion = Build.VERSION.SDK_INT + "";
			logParam.type = type;
			logParam.version = PushAPICenter.getAppVersion(context);
			JSONObject logJson = new JSONObject();
			try {
				logJson.put("msgid", msgId);
				logJson.put("foreground",
						PushAPICenter.isAppOnForeground(context));
				logJson.put("log", log);

				// The content is a JSON object with msgid, foreground and log. If building it
				// throws, the raw log text is used instead.
				logParam.content = logJson.toString();
			} catch (Exception e) {
				logParam.content = log;
			}
			// Only the public instance fields of LogParam are serialized, and the result is
			// wrapped under a body key as UTF-8 bytes.
			byte[] reqData = Utils.addBody(Utils.objectToJsonString(logParam));
			ConnectionResponse resp = HttpCore.getInstace().httpRequest(
					DRPTAPI.REQUEST_LOG_INFO, null, logUrl, reqData, false,
					headParameter);
			LogUtil.D(TAG,
					"responseCode: "
							+ (resp == null ? "null" : resp.getResponseCode()
									+ ""));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when a running process whose name exactly equals the package name has
	 * IMPORTANCE_FOREGROUND. Processes with suffixed names never match.
	 */
	public static boolean isAppOnForeground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getApplicationContext()
					.getPackageName())
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty string for a null Context, a missing or empty versionName, or a failed
	 * lookup, so callers never get null from it.
	 */
	public static String getAppVersion(Context context) {
		if (context == null) {
			return "";
		}
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
			if (version == null || version.length() <= 0) {
				version = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}

	/**
	 * The result is one of wifi, 3G, one of three 2G labels, or the fallback label set at the end.
	 */
	public static String getNetworkType(Context ctx) {
		if (ctx == null) {
			return "";
		}
		String strNetworkType = "";
		try {
			ConnectivityManager conMan = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wifi is tested first, so with both connected the result is "wifi". An empty result
			// falls back to the unknown label. A device with no mobile radio has no mobile info and
			// is still checked for wifi.
			NetworkInfo info_wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info_wifi != null && info_wifi.getState() == State.CONNECTED) {
				strNetworkType = "wifi";
			} else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) { // Mobile network
				State state_mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (state_mobile != null) {
					// A connected mobile network is always reported as 3G, whatever its real
					// subtype.
					if (state_mobile.name().equals("CONNECTED")) {
						strNetworkType = "3G"; // 大概率都是3g
					} else {
						// NetworkInfo这样判断一下
						NetworkInfo activeNetInfo = conMan
								.getActiveNetworkInfo();
						// This point is reached only when mobile is not connected. Subtypes other
						// than GPRS, EDGE and CDMA leave the result empty, which becomes the
						// fallback label.
						if (activeNetInfo != null) {
							if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								switch (activeNetInfo.getSubtype()) {
								case TelephonyManager.NETWORK_TYPE_GPRS:
									strNetworkType = "联通2G";
									break;
								case TelephonyManager.NETWORK_TYPE_EDGE:
									strNetworkType = "移动2G";
									break;
								case TelephonyManager.NETWORK_TYPE_CDMA:
									strNetworkType = "电信2G";
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("".equals(strNetworkType)) {
			strNetworkType = "未知";
		}
		return strNetworkType;
	}

	// 存储某个值
	public static void saveContent(Context context, String key,
			String content) {
		// With a null Context nothing is stored. Each key gets its own preferences file named by
		// the MD5 of the key. The entry name is the MD5 of that hash, and the same value is the
		// AES password.
		if (context != null) {
			LogUtil.E(TAG, "save Content：" + key + content);
			String keyMD5 = MD5Util.getMD5(key);
			SharedPreferences sp = context.getSharedPreferences(keyMD5,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String password = MD5Util.getMD5(keyMD5);
			String encryptContent = content;

			try {
				LogUtil.D(TAG, "save content encrypt：" + content);
				// If encryption throws, the content is stored as given instead of encrypted.
				encryptContent = AESUtil.encrypt(password, content, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putString(password, encryptContent);
			// commit writes synchronously, so a getContent call right after this reads the new
			// value.
			editor.commit();
		}
	}

	/**
	 * Returns an empty string only for a null Context. A missing value, an empty value or a failed
	 * decryption all give null, so callers test with TextUtils.isEmpty.
	 */
	public static String getContent(Context context, String key) {
		if (context == null)
			return "";
		else {
			String keyMD5 = MD5Util.getMD5(key);
			SharedPreferences sp = context.getSharedPreferences(keyMD5,
					Context.MODE_PRIVATE);
			String password = MD5Util.getMD5(keyMD5);
			String content = sp.getString(password, "");
			if ("".equals(content) || content == null)
				content = null;
			else {
				try {
					content = AESUtil.decrypt(password, content, context);
				} catch (Exception e) {
					LogUtil.E(TAG, "get deviceToken error=" + e);
					e.printStackTrace();
					content = null;
				}
			}
			LogUtil.D(TAG, "get content=" + content);
			return content;
		}
	}

	// 检测 deviceToken 变化
	public static void checkDeviceToken(Context context, String deviceToken) {

		if (!TextUtils.isEmpty(deviceToken)) {
			String newDeviceToken = getContent(context,
					PushAPICenter.NEW_DEVICE_TOKEN);
			LogUtil.D(TAG, "checkDeviceToken===newDeviceToken: "
					+ newDeviceToken + "input deviceToken" + deviceToken);
			if (TextUtils.isEmpty(newDeviceToken)) {
				PushAPICenter.saveContent(context, NEW_DEVICE_TOKEN,
						deviceToken);
				PushAPICenter.saveContent(context, OLD_DEVICE_TOKEN,
						deviceToken);
			} else if (!deviceToken.equals(newDeviceToken)) {
				PushAPICenter.saveContent(context, OLD_DEVICE_TOKEN,
						newDeviceToken);
				PushAPICenter.saveContent(context, NEW_DEVICE_TOKEN,
						deviceToken);
			}
		}
	}

	/**
	 * Built lazily if init has not run. In that case the Context and executor passed in are still
	 * null.
	 */
	public DRPTAPI getDRPTAPI() {
		if (drptAPI == null) {
			drptAPI = new DRPTAPI(context, singleThreadExecutor);
		}
		return drptAPI;
	}

	public DRPSAPI getDRPSAPI() {
		if (drpsAPI == null) {
			drpsAPI = new DRPSAPI(context, singleThreadExecutor);
		}
		return drpsAPI;
	}
}
