/*
 * Sets up the DRPS connection on a single executor. It puts this class's callbacks on the shared
 * PushClient, connects, and then sends a reregister if a token is stored or a register if not.
 * When the server answers, the register and reregister callbacks store the token, set the success
 * flag and start DRPT registration. Pushed messages go to the host's message callback and are
 * ACKed from the executor. The disconnect callback and disconnectSocket clear the success flag,
 * and failures are reported through the push module's exception log.
 */
package com.baidu.wolf.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.drapi.drps.client.CallBackInterface;
import com.baidu.drapi.drps.client.PushClient;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushParam;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterResponse;
import com.baidu.drapi.drps.common.service.bo.BaseResponse;
import com.baidu.drapi.drps.common.service.bo.method.ConnectParam;
import com.baidu.drapi.drps.common.service.bo.method.NoParam;
import com.baidu.wolf.sdk.pubinter.push.PushServiceCallBack;

import java.util.concurrent.ExecutorService;

/**
 * Joins the push module to the DRPS socket: connects the process's PushClient on the given
 * executor, registers it (or reregisters with the stored token), and once the server answers with
 * the token, sends the DRPT registration that PushAPICenter prepared.
 */
public class DRPSAPI {
	private static final String TAG = DRPSAPI.class.getSimpleName();
	private static final String DRPS_TEST_HOST = "push-test.example"; // DRPS测试环境地址
	private static final int DRPS_TEST_PORT = 8812;
	private static final String DRPS_ONLINE_HOST = "push-drps.example"; // DRPS线上环境地址
	private static final int DRPS_ONLINE_PORT = 8812;

	// 命令包的操作类型
	private static final int OPERATION_REGISTER = 1;
	private static final int OPERATION_REREGISTER = 2;

	private static final String TYPE_EXCEPTION_LOG = "ExceptionLog"; // 上传异常的标记

	private Context context = null;
	private ExecutorService singleThreadExecutor = null;

	/**
	 * The test server until setUseTestServer(false) is called.
	 */
	private String drpsHost = DRPS_TEST_HOST;
	private int drpsPort = DRPS_TEST_PORT;

	private String uuid = null;
	private String appKey = null;
	private String version = null;
	/**
	 * Stays at -1 until setUserId is called. It is used only in the text of reported errors.
	 */
	private long userId = -1;

	/**
	 * Callbacks write this flag, disconnectSocket clears it on the caller's thread, and
	 * getDRPSSuccess can read it from any thread, so it is volatile.
	 */
	private volatile boolean isDRPSSuccess = false; // 通道注册成功标记
	private PushServiceCallBack<String> messageCallback = null;

	/**
	 * With a null executor connectAndRegDrps and disconnectSocket do nothing.
	 */
	public DRPSAPI(Context context, ExecutorService singleThreadExecutor) {
		this.context = context;
		this.singleThreadExecutor = singleThreadExecutor;
		// The uuid is read or created once here. It is sent only when a register is needed because
		// no DRPS token is stored.
		uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();
	}

	/**
	 * 连接DRPS并注册通道，有保存的token时重新注册
	 */
	public void connectAndRegDrps() {
		if (singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// The callbacks are put on the shared client before connect, so the answer to
					// the register below always finds its handler in place.
					PushClient client = PushClient.getInstance();
					client.putCommandPacketCallback(OPERATION_REGISTER, registerCallback);
					client.putCommandPacketCallback(OPERATION_REREGISTER, reregisterCallback);
					client.setMessagePacketCallback(messagePacketCallback);
					client.setDisconnectCallback(disconnectCallback);
					try {
						BaseResponse<Boolean> connected = client.connect(new ConnectParam(drpsHost, drpsPort));
						// Boolean.TRUE.equals also counts a null data field, as in an error
						// response, as a failure.
						if (!Boolean.TRUE.equals(connected.getData())) {
							reportError("connect drps failed, " + connected.getErrorMsg());
							return;
						}
						// If a token is stored, this device has registered before, so it
						// reregisters to keep that token. If the token is empty or missing, it
						// registers with the uuid to get a new one.
						String drpsDeviceToken = PushAPICenter.getContent(context, PushAPICenter.DRPS_DEVICE_TOKEN);
						BaseResponse<Boolean> sent;
						if (!TextUtils.isEmpty(drpsDeviceToken)) {
							sent = client.reRegister(drpsDeviceToken, appKey, version);
						} else {
							sent = client.register(uuid, appKey, version);
						}
						// A true result means only that the command was sent. The token arrives
						// later through registerCallback or reregisterCallback.
						if (!Boolean.TRUE.equals(sent.getData())) {
							reportError("register drps failed, " + sent.getErrorMsg());
						}
					} catch (Throwable e) {
						// Any Throwable, including an Error, is logged and reported here, so the
						// task ends without throwing into the executor.
						reportError("connectAndRegDrps error: " + e);
					}
				}
			});
		}
	}

	/**
	 * Runs on the executor, after any connect queued before it.
	 */
	public void disconnectSocket() {
		// The flag is cleared at once on the calling thread, so getDRPSSuccess returns false even
		// before the queued disconnect runs.
		isDRPSSuccess = false;
		if (singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						PushClient.getInstance().disconnect();
					} catch (Throwable e) {
						reportError("disconnectSocket error: " + e);
					}
				}
			});
		}
	}

	/**
	 * Register and reregister answers both end in onDrpsDeviceToken, so either path stores the
	 * token and moves on to DRPT.
	 */
	private final CallBackInterface<NettyRegisterResponse> registerCallback = new CallBackInterface<NettyRegisterResponse>() {
		@Override
		public void execute(NettyRegisterResponse response) {
			onDrpsDeviceToken(response.getDeviceToken());
		}
	};

	private final CallBackInterface<NettyReregisterResponse> reregisterCallback = new CallBackInterface<NettyReregisterResponse>() {
		@Override
		public void execute(NettyReregisterResponse response) {
			onDrpsDeviceToken(response.getDeviceToken());
		}
	};

	/**
	 * This callback only clears the flag. It does not start a new connection.
	 */
	private final CallBackInterface<NoParam> disconnectCallback = new CallBackInterface<NoParam>() {
		@Override
		public void execute(NoParam response) {
			isDRPSSuccess = false;
		}
	};

	/**
	 * Runs on the socket's I/O thread, where a write may not be awaited, so the ACK is sent from
	 * the executor.
	 */
	private final CallBackInterface<NettyDRPS2ClientPushParam> messagePacketCallback = new CallBackInterface<NettyDRPS2ClientPushParam>() {
		@Override
		public void execute(final NettyDRPS2ClientPushParam message) {
			// With no message callback set, the content is dropped but the message is still ACKed.
			if (messageCallback != null) {
				messageCallback.onMessage(message.getContent());
			}
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// ACKs this one message, using the month and msgid it arrived with.
						BaseResponse<Boolean> ack = PushClient.getInstance().sendMessageACK(message.getMonth(),
								new Long[] { message.getMsgid() });
						if (!Boolean.TRUE.equals(ack.getData())) {
							reportError("sendMessageACK failed, " + ack.getErrorMsg() + ", msgid=" + message.getMsgid());
						}
					} catch (Throwable e) {
						reportError("sendMessageACK error: " + e + ", msgid=" + message.getMsgid());
					}
				}
			});
		}
	};

	/**
	 * 保存通道token，再注册drpt
	 */
	private void onDrpsDeviceToken(String deviceToken) {
		// The token is saved before anything else, so the next connectAndRegDrps reregisters with
		// it.
		PushAPICenter.saveContent(context, PushAPICenter.DRPS_DEVICE_TOKEN, deviceToken);
		if (PushAPICenter.getInstance().getPushSystemType() == PushAPICenter.SERVER_PUSH) {
			PushAPICenter.checkDeviceToken(context, deviceToken);
		}
		// The flag is set only after the token is stored and checked, just before DRPT
		// registration starts.
		isDRPSSuccess = true;
		PushAPICenter.getInstance().getDRPTAPI().registerDrpt();
	}

	private void reportError(String log) {
		LogUtil.E(TAG, log);
		// The log is written locally and also sent as an exception log with appKey and userId
		// appended. userId shows -1 until setUserId is called.
		PushAPICenter.getInstance().sendLog(TYPE_EXCEPTION_LOG,
				log + ",appKey=" + Utils.getString(appKey) + ",userId=" + userId, -1);
	}

	public boolean getDRPSSuccess() {
		return isDRPSSuccess;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setMessageCallback(PushServiceCallBack<String> messageCallback) {
		this.messageCallback = messageCallback;
	}

	/**
	 * 设置是否为测试环境
	 */
	public void setUseTestServer(boolean isUseTestServer) {
		// Takes effect for any connect task that has not yet run, because the task reads the host
		// and port only when it runs.
		if (isUseTestServer) {
			drpsHost = DRPS_TEST_HOST;
			drpsPort = DRPS_TEST_PORT;
		} else {
			drpsHost = DRPS_ONLINE_HOST;
			drpsPort = DRPS_ONLINE_PORT;
		}
	}
}
