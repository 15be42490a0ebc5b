/*
 * Sends device and user registration, unregistration, status and push-system queries to a JSON
 * HTTP service and reports each result to a per-operation MessagePushListener. Each public call
 * stores its inputs in fields, then queues a Runnable on the supplied executor. That Runnable
 * builds a parameter bean, serializes it with Utils, posts it through HttpCore with the shared
 * headParameter map, and passes the reply to handleResponse. The queued tasks read appKey,
 * version, userId, sessionId and the URLs when they run, not when they are queued, so setters
 * called in between change what is sent. Registration needs setDrptRegisterOperation called first,
 * and its outcome lands in isDrptRegisterSuccess.
 */
package com.baidu.wolf.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.wolf.push.bean.GetPushSystemParam;
import com.baidu.wolf.push.bean.RegisterParam;
import com.baidu.wolf.push.bean.RegisterUseridParam;
import com.baidu.wolf.push.bean.UnregisterParam;
import com.baidu.wolf.push.bean.UnregisterUseridParam;
import com.baidu.wolf.sdk.httpproxy.callback.ConnectionResponse;
import com.baidu.wolf.sdk.httpproxy.core.HttpCore;
import com.baidu.wolf.sdk.pubinter.push.MessagePushListener;
import com.baidu.wolf.sdk.pubinter.push.Response;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DRPTAPI {
	private static final String TAG = DRPTAPI.class.getSimpleName();
	private static final String DRPT_TEST_URL_HEAD = "http://push-test.example:8811/json/"; // 百钻测试环境地址
	private static final String DRPT_ONLINE_URL_HEAD = "https://push-api.example/drpt/json/"; // 百钻线上环境地址
	/**
	 * Operation codes select the branch in registerDrpt; only values 1 and 2 send a request, and
	 * the unregister methods store 3 and 4, so a bare registerDrpt afterwards takes the
	 * error-report branch.
	 */
	public static final int OPERATION_REGISTER_DEVICE_ID = 1;
	public static final int OPERATION_REGISTER_USER_ID = 2;
	public static final int OPERATION_UNREGISTER_USER_ID = 3;
	public static final int OPERATION_UNREGISTER_DEVICE_ID = 4;

	/**
	 * handleResponse compares the body's code with RESPONSE_STATUS_OK and reports
	 * RESPONSE_STATUS_EXCEPTION (-5) when parsing or a listener callback throws.
	 */
	public static final int RESPONSE_STATUS_OK = 0;
	public static final int RESPONSE_STATUS_TIMEOUT = -1;
	public static final int RESPONSE_STATUS_NETWORK_SOCKETERROR = -2;
	public static final int RESPONSE_STATUS_IOERROR = -3;
	public static final int RESPONSE_STATUS_MALFORMEDURL = -4;
	public static final int RESPONSE_STATUS_EXCEPTION = -5;
	public static final int RESPONSE_STATUS_INVALIDFORMAT = -6;
	public static final int RESPONSE_STATUS_NET_UNABLED = -7;

	// 消息类型请求码
	public static final int QEQUEST_REGISTER_DEVICE_ID = 0; // 注册push信息请求码
	/**
	 * Request codes are passed as the first argument to HttpCore.httpRequest and to
	 * handleResponse.
	 */
	public static final int QEQUEST_REGISTER_USER_ID = 1; // 注册用户信息请求码
	public static final int QEQUEST_UNREGISTER_DEVICE_ID = 2; // 取消注册push消息请求码
	public static final int QEQUEST_UNREGISTER_USER_ID = 3; // 取消注册user登陆登出用户消息请求码
	public static final int QEQUEST_GET_REGISTER_STATUS = 4;// 是否注册上临时消息服务请求验证码
	public static final int REQUEST_LOG_ACK_STAT = 5; // 通知统计 recv 和 view ...
	public static final int REQUEST_LOG_INFO = 6; // 上报log给服务端

	/**
	 * The one request code handleResponse treats specially: on success it reads
	 * body.pushSystemType and stores it in PushAPICenter.
	 */
	public static final int REQUEST_GET_PUSH_SYSTEM = 7; // 获取需要启动的PushSystem类型
	
	/**
	 * Log type used for every sendLog call in this class.
	 */
	private static final String TYPE_EXCEPTION_LOG = "ExceptionLog"; // 上传异常的标记

	private Context context = null;
	private static final String REGISTER_INFO_URL = "TrackService/registerInfo"; // 上传手机信息
	private static final String UNREGISTER_INFO_URL = "TrackService/unregisterInfo"; // 取消注册手机信息
	private static final String REGISTER_USER_ID_URL = "TrackService/registerUseridAfterSuccessLogin";
	private static final String UNREGISTER_USER_ID_URL = "TrackService/unregisterUseridAfterLogout"; // 取消绑定用户
	private static final String GET_REGISTER_STATUS_URL = "TrackService/getRegisterStatus"; // 是否注册tmp的service
	private static final String GET_START_PUSH_SYSTEM_URL = "PushControlService/getStartPushSystem"; // 获取需要启动的PushSystem类型

	/**
	 * All six URLs start on the test base until setUseTestServer(false) switches every one of them
	 * to the online base.
	 */
	private String registerInfoUrl = DRPT_TEST_URL_HEAD + REGISTER_INFO_URL;
	private String unregisterInfoUrl = DRPT_TEST_URL_HEAD + UNREGISTER_INFO_URL;
	private String registerUseridUrl = DRPT_TEST_URL_HEAD + REGISTER_USER_ID_URL;
	private String unregisterUseridUrl = DRPT_TEST_URL_HEAD + UNREGISTER_USER_ID_URL;
	private String getRegisterStatusUrl = DRPT_TEST_URL_HEAD + GET_REGISTER_STATUS_URL;
	private String getStartPushSystemUrl = DRPT_TEST_URL_HEAD + GET_START_PUSH_SYSTEM_URL;

	/**
	 * All network work runs on this executor; when it is null every request method returns without
	 * sending anything and no listener is called.
	 */
	private ExecutorService singleThreadExecutor = null;

	private String appKey = null;
	private String version = null;
	private String sessionId = null;
	/**
	 * Stays -1 until setRegisterUserIdParam supplies a user id; both the register-user and
	 * unregister-user requests send whatever value is stored here.
	 */
	private long userId = -1;

	/**
	 * -1 matches no operation, so calling registerDrpt before setDrptRegisterOperation only files
	 * an exception log.
	 */
	private int drptRegisterOperation = -1;
	private boolean isDrptRegisterSuccess = false; // drpt 注册成功标记

	private String uuid = null;
	private String myDeviceToken = null; // 本地获取的deviceToken，上传时与其md5(拼接appKey)组合
	private String oldDeviceToken = null; // 本地缓存的旧deviceToken

	/**
	 * Shared by every request; holds the content type and the device uuid, filled once in init.
	 */
	private HashMap<String, String> headParameter = new HashMap<String, String>();
	private MessagePushListener registerDeviceIdlistener = null;
	private MessagePushListener registerUserIdlistener = null;
	private MessagePushListener unRegisterDeviceIdlistener = null;
	private MessagePushListener unRegisterUserIdlistener = null;
	private MessagePushListener getRegisterStatuslistener = null;

	private MessagePushListener getStartPushSystemListener = null;

	/**
	 * Runs init immediately, so uuid, request headers, cached tokens and the app version are read
	 * from the Context during construction.
	 */
	public DRPTAPI(Context context, ExecutorService singleThreadExecutor) {
		super();
		this.context = context;
		this.singleThreadExecutor = singleThreadExecutor;
		this.init();
	}

	/**
	 * Loads per-device values once; the version read here is overwritten by either register
	 * setter.
	 */
	private void init() {
		// 获取uuid
		uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();

		// 设置http参数
		headParameter.put("Content-Type", "text/json; charset=utf-8");
		headParameter.put("uuid", uuid);

		oldDeviceToken = PushAPICenter.getContent(context, PushAPICenter.OLD_DEVICE_TOKEN);
		myDeviceToken = PushAPICenter.getContent(context, PushAPICenter.NEW_DEVICE_TOKEN);
		version = PushAPICenter.getAppVersion(context);
	}

	/**
	 * 注册drpt，操作类型需先通过setDrptRegisterOperation设置
	 */
	public void registerDrpt() {
		// 获取deviceToken
		myDeviceToken = PushAPICenter.getContent(context, PushAPICenter.NEW_DEVICE_TOKEN);
		// Both tokens are re-read on every call so a token saved after construction is used; the
		// queued tasks read these fields when they run.
		oldDeviceToken = PushAPICenter.getContent(context, PushAPICenter.OLD_DEVICE_TOKEN);

		LogUtil.D(TAG, "getPushSystem:" + PushAPICenter.getInstance().getPushSystemType() + "  registerDrpt operation :" + drptRegisterOperation + "  myDeviceToken: " + myDeviceToken +"  oldDeviceToken: " + oldDeviceToken) ;
		
		// 在线程池里面进行网络请求
		if (singleThreadExecutor != null) {
			// The operation is read now, on the calling thread, while every other field is read
			// later inside the task.
			if (drptRegisterOperation == OPERATION_REGISTER_DEVICE_ID) {
				singleThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						if (HttpCore.getInstace() != null) {
							RegisterParam registerParam = new RegisterParam();
							// Token field is the MD5 of token+appKey followed by the raw token;
							// e.g. token "abc" with appKey "k" sends md5 of "abck" then "abc". A
							// null token or appKey is concatenated as the text "null".
							registerParam.setDeviceToken(MD5Util.getMD5(myDeviceToken + appKey) + myDeviceToken);
							registerParam.setAppKey(appKey);
							registerParam.setVersion(version);
							registerParam.setOldDeviceToken(MD5Util.getMD5(oldDeviceToken + appKey) + oldDeviceToken);
							registerParam.setPushSystemType(PushAPICenter.getInstance().getPushSystemType());

							byte[] registerByte = Utils.addBody(Utils.objectToJsonString(registerParam));

							ConnectionResponse response = HttpCore.getInstace().httpRequest(
									DRPTAPI.QEQUEST_REGISTER_DEVICE_ID, null, registerInfoUrl, registerByte, false,
									headParameter);

							// The flag reflects the last register task to finish: true only when
							// the body code is 0, false for any error, exception or non-String
							// reply.
							isDrptRegisterSuccess = handleResponse(response, DRPTAPI.QEQUEST_REGISTER_DEVICE_ID,
									registerDeviceIdlistener);

						} else {
							// With no HttpCore instance the listener is never called and
							// isDrptRegisterSuccess keeps its previous value; the suffix 1
							// identifies this branch in the log.
							PushAPICenter.getInstance().sendLog(TYPE_EXCEPTION_LOG, "HttpCore is null:" + "1", -1);
						}

					}
				});
			} else if (drptRegisterOperation == OPERATION_REGISTER_USER_ID) {
				singleThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						if (HttpCore.getInstace() != null) {
							RegisterUseridParam registerUserIdParam = new RegisterUseridParam();
							registerUserIdParam.setAppKey(appKey);
							registerUserIdParam.setVersion(version);
							registerUserIdParam.setDeviceToken(MD5Util.getMD5(myDeviceToken + appKey) + myDeviceToken);
							registerUserIdParam.setSessionId(sessionId);
							// userId and sessionId come from the last setRegisterUserIdParam call;
							// with no such call, -1 and null are sent.
							registerUserIdParam.setUserid(userId);
							registerUserIdParam.setPushSystemType(PushAPICenter.getInstance().getPushSystemType());

							registerUserIdParam.setOldDeviceToken(MD5Util.getMD5(oldDeviceToken + appKey)
									+ oldDeviceToken);

							byte[] regiterUserIdByte = Utils.addBody(Utils.objectToJsonString(registerUserIdParam));

							ConnectionResponse response = HttpCore.getInstace().httpRequest(
									DRPTAPI.QEQUEST_REGISTER_USER_ID, null, registerUseridUrl, regiterUserIdByte,
									false, headParameter);

							isDrptRegisterSuccess = handleResponse(response, DRPTAPI.QEQUEST_REGISTER_USER_ID,
									registerUserIdlistener);
						} else {
							// The suffix 2 identifies the user-id branch in the log.
							PushAPICenter.getInstance().sendLog(TYPE_EXCEPTION_LOG, "HttpCore is null:" + "2", -1);
						}

					}
				});
			} else {
				// logreport: baseinfo error: registerDrpt() error in
				// drptRegisterOperation
				try {
					// Reached for -1, 3, 4 or any other value: no request is sent and no listener
					// is called; an exception log with context is sent instead.
					LogUtil.D(TAG, "error operation not register DRPT !");
					// A new Throwable captures the caller's stack to show who invoked registerDrpt
					// with an unsupported operation.
					String strStackTrace  = Log.getStackTraceString(new Throwable()) ;  // 记录调用堆栈
					if(!TextUtils.isEmpty(strStackTrace)){
						// The trace is cut to its first 250 characters, then tabs, carriage
						// returns and newlines become spaces so the log entry stays on one line.
						if(strStackTrace.length() > 250){
							strStackTrace = strStackTrace.substring(0, 250) ;
						}
						if(!TextUtils.isEmpty(strStackTrace)){
							Pattern p = Pattern.compile("\t|\r|\n");
					        Matcher m = p.matcher(strStackTrace);
					        strStackTrace = m.replaceAll(" ");
						}
					}
					
					StringBuffer buffer = new StringBuffer();
					buffer.append("registerDrpt with error operation, ") ;
					buffer.append("operation=").append(drptRegisterOperation).append(", StackTrace=").append(strStackTrace) ;
					buffer.append(",appKey=").append(Utils.getString(appKey)).append(",userId=").append(userId) ;
					// sessionId不写入日志，只标记是否存在
					buffer.append(",sessionId=").append(TextUtils.isEmpty(sessionId) ? "" : "***").append(",uuid=").append(Utils.getString(uuid)) ;
					buffer.append(",myDeviceToken=").append(myDeviceToken) ;
				
					PushAPICenter.getInstance().sendLog(TYPE_EXCEPTION_LOG, buffer.toString(), -1);
				} catch (Exception e) {
					// Any failure while building the report still sends a fixed message.
					PushAPICenter.getInstance().sendLog(TYPE_EXCEPTION_LOG, "send drptRegisterOperation error occur exception", -1);
				}
			}
		}
	}

	/**
	 * 处理网络回来的消息
	 * 
	 * @param response
	 * @param requstCode
	 * @param listener
	 * @return 返回是否注册成功
	 */
	private boolean handleResponse(ConnectionResponse response, int requstCode, MessagePushListener listener) {
		// Both stay -1 unless the body parses; only errorCode decides success.
		int responseStatus = -1;
		int errorCode = -1;
		boolean onComplete = false;

		Response baseResponse = new Response();
		try {
			// A null response throws here and is caught below, so the listener gets
			// RESPONSE_STATUS_EXCEPTION.
			if (response.getResponseCode() == 200) {
				// A 200 reply whose object is null or not a String triggers no callback and
				// returns false.
				if (response.getRecevicedObject() != null && response.getRecevicedObject() instanceof String) {
					String result = (String) response.getRecevicedObject();
					LogUtil.D(TAG, "Complete" + result);
					JSONObject jobject = new JSONObject(result);
					// A missing body, status or code key makes JSONObject throw, which the catch
					// turns into onError with -5; e.g. {"body":{"status":0,"code":3}} goes to
					// onError with errorCode 3 and returns false.
					responseStatus = jobject.getJSONObject("body").getInt("status");
					errorCode = jobject.getJSONObject("body").getInt("code");
					LogUtil.D(TAG, "onComplete" + " status=" + responseStatus + ";" + "errorCode=" + errorCode);
					// 业务层没有返回正确响应码，则调用onError
					if (errorCode != DRPTAPI.RESPONSE_STATUS_OK) {
						if (listener != null) {
							baseResponse.setErrorCode(errorCode);
							listener.onError(baseResponse);
						}
					} else {
						// e.g. {"body":{"status":1,"code":0}} reaches here; for
						// REQUEST_GET_PUSH_SYSTEM a missing pushSystemType throws before
						// onSuccess, so the listener gets onError -5 instead.
						if (requstCode == REQUEST_GET_PUSH_SYSTEM) {
							int pushSystemType = jobject.getJSONObject("body").getInt("pushSystemType");
							baseResponse.setPushSystemType(pushSystemType);
							// Stored globally before the listener runs, so a registration task
							// that runs afterwards sends this type.
							PushAPICenter.getInstance().setPushSystemType(pushSystemType);
						}

						if (listener != null) {
							baseResponse.setErrorCode(errorCode);
							baseResponse.setStatus(responseStatus);
							listener.onSuccess(baseResponse);
						}
						// Set only after onSuccess returns; if onSuccess throws, the catch also
						// calls onError and the method returns false.
						onComplete = true;
					}
				}
			} else {
				LogUtil.D(TAG, "onNetError:" + response.getResponseCode());
				if (listener != null) {
					// The HTTP status itself is reported, e.g. a 404 reply reaches onError with
					// errorCode 404.
					baseResponse.setErrorCode(response.getResponseCode());
					listener.onError(baseResponse);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				baseResponse.setErrorCode(RESPONSE_STATUS_EXCEPTION);
				listener.onError(baseResponse);
			}
		}
		return onComplete;
	}

	/**
	 * 绑定设备号 内部注册调用接口
	 * 
	 * @param appKey
	 * @param version
	 * @param listener
	 */
	public void registerDeviceId(String appKey, String version, MessagePushListener listener) {
		// Parameters are stored and the operation set before registerDrpt, which reads the
		// operation synchronously.
		this.setRegisterDeviceIdParam(appKey, version, listener);
		this.setDrptRegisterOperation(OPERATION_REGISTER_DEVICE_ID);

		this.registerDrpt();
	}

	/**
	 * 绑定用户ID 内部注册调用接口
	 * 
	 * @param appKey
	 * @param version
	 * @param userId
	 * @param sessionId
	 * @param listener
	 */
	public void registerUserId(String appKey, String version, long userId, String sessionId, MessagePushListener listener) {
		// Same order as registerDeviceId; the user id and session id stored here are also what
		// unregisterUserId later sends.
		this.setRegisterUserIdParam(appKey, version, userId, sessionId, listener);
		this.setDrptRegisterOperation(OPERATION_REGISTER_USER_ID);

		this.registerDrpt();
	}

	/**
	 * 是否注册上tmp服务
	 * 
	 * @param listener
	 */
	public void getRegisterStatus(MessagePushListener listener) {
		LogUtil.D(TAG, "getRegisterStatus");
		// The listener is kept in a field and read when the task runs, so a second call before
		// then replaces it for both tasks.
		this.getRegisterStatuslistener = listener;
		if (singleThreadExecutor != null) {
			// Only the new token is refreshed; appKey comes from an earlier register setter or
			// getStartPushSystem.
			myDeviceToken = PushAPICenter.getContent(context, PushAPICenter.NEW_DEVICE_TOKEN);
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// No HttpCore means no callback and, unlike the register path, no exception
					// log.
					if (HttpCore.getInstace() != null) {
						RegisterParam getRegisterStatusParam = new RegisterParam();
						getRegisterStatusParam.setDeviceToken(MD5Util.getMD5(myDeviceToken + appKey) + myDeviceToken);
						getRegisterStatusParam.setAppKey(appKey);
						getRegisterStatusParam.setVersion(version);

						byte[] getRegisterStatusByte = Utils.addBody(Utils.objectToJsonString(getRegisterStatusParam));

						ConnectionResponse response = HttpCore.getInstace().httpRequest(
								DRPTAPI.QEQUEST_GET_REGISTER_STATUS, null, getRegisterStatusUrl,
								getRegisterStatusByte, false, headParameter);

						// The boolean result is ignored, so this query never changes
						// isDrptRegisterSuccess.
						handleResponse(response, DRPTAPI.QEQUEST_GET_REGISTER_STATUS, getRegisterStatuslistener);
					}
				}
			});
		}
	}

	/**
	 * 设置是否为测试环境
	 * 
	 * @param isUseTestServer
	 */
	public void setUseTestServer(boolean isUseTestServer) {
		// Tasks already queued but not yet run use whichever URLs are set when they execute.
		if (isUseTestServer) {
			registerInfoUrl = DRPT_TEST_URL_HEAD + REGISTER_INFO_URL;
			unregisterInfoUrl = DRPT_TEST_URL_HEAD + UNREGISTER_INFO_URL;
			registerUseridUrl = DRPT_TEST_URL_HEAD + REGISTER_USER_ID_URL;
			unregisterUseridUrl = DRPT_TEST_URL_HEAD + UNREGISTER_USER_ID_URL;
			getRegisterStatusUrl = DRPT_TEST_URL_HEAD + GET_REGISTER_STATUS_URL;
			getStartPushSystemUrl = DRPT_TEST_URL_HEAD + GET_START_PUSH_SYSTEM_URL;
		} else {
			registerInfoUrl = DRPT_ONLINE_URL_HEAD + REGISTER_INFO_URL;
			unregisterInfoUrl = DRPT_ONLINE_URL_HEAD + UNREGISTER_INFO_URL;
			registerUseridUrl = DRPT_ONLINE_URL_HEAD + REGISTER_USER_ID_URL;
			unregisterUseridUrl = DRPT_ONLINE_URL_HEAD + UNREGISTER_USER_ID_URL;
			getRegisterStatusUrl = DRPT_ONLINE_URL_HEAD + GET_REGISTER_STATUS_URL;
			getStartPushSystemUrl = DRPT_ONLINE_URL_HEAD + GET_START_PUSH_SYSTEM_URL;
		}
	}

	/**
	 * 获取需要启动的PushSystem
	 */
	public void getStartPushSystem(final String appKey, final MessagePushListener listener) {
		// The field is set for later requests, while this task uses the captured parameter, so a
		// later setter cannot change this request's appKey.
		this.appKey = appKey;
		this.getStartPushSystemListener = listener;

		if (singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (HttpCore.getInstace() != null) {
						GetPushSystemParam getStartPushSystemParam = new GetPushSystemParam();
						getStartPushSystemParam.appKey = appKey;
						// uuid was computed in init and is also sent in every request header.
						getStartPushSystemParam.uuid = uuid;

						byte[] getStartPushSystemByte = Utils.addBody(Utils.objectToJsonString(getStartPushSystemParam));

						LogUtil.D(TAG, "getStartPushSystem  getStartPushSystemUrl " + getStartPushSystemUrl);

						ConnectionResponse response = HttpCore.getInstace().httpRequest(
								DRPTAPI.REQUEST_GET_PUSH_SYSTEM, null, getStartPushSystemUrl, getStartPushSystemByte,
								false, headParameter);

						// On success handleResponse stores the returned type in PushAPICenter,
						// where registerDrpt reads it.
						handleResponse(response, DRPTAPI.REQUEST_GET_PUSH_SYSTEM, getStartPushSystemListener);
					}
				}
			});
		}
	}

	/**
	 * 取消用户id登陆登出监听，这一步走完之后，deviceId实际还监听的，此方法会修改isRegisterDrptSuccess标记
	 * 
	 * @param deviceToken
	 */
	public void unregisterUserId(final String deviceToken) {
		LogUtil.D(TAG, " unregisterUserId ");
		// Stores operation 3, so a later registerDrpt without a new operation only logs an error.
		this.setDrptRegisterOperation(OPERATION_UNREGISTER_USER_ID);

		// 在线程池里面进行网络请求
		if (singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Cleared when the task runs, after any register task queued before it,
					// whatever the request later returns.
					isDrptRegisterSuccess = false; // 到了这一步，绑定用户的状态没有了
					if (HttpCore.getInstace() != null) {
						UnregisterUseridParam unregisterParam = new UnregisterUseridParam();
						LogUtil.D(TAG, "deviceToken===" + deviceToken);
						// Uses the deviceToken argument, not the cached token, with the same
						// MD5-prefix scheme; sessionId and userId are those of the last user
						// registration.
						unregisterParam.setDeviceToken(MD5Util.getMD5(deviceToken + appKey) + deviceToken);
						unregisterParam.setSessionId(sessionId);
						unregisterParam.setUserid(userId);
						unregisterParam.setVersion(version);
						unregisterParam.setAppKey(appKey);

						byte[] unregisterByte = Utils.addBody(Utils.objectToJsonString(unregisterParam));

						ConnectionResponse response = HttpCore.getInstace().httpRequest(
								DRPTAPI.QEQUEST_UNREGISTER_USER_ID, null, unregisterUseridUrl, unregisterByte, false,
								headParameter);
						// The result is ignored, so the flag stays false even when the server
						// confirms.
						handleResponse(response, DRPTAPI.QEQUEST_UNREGISTER_USER_ID, unRegisterUserIdlistener);
					}

				}
			});
		}

	}

	/**
	 * 取消设备id的监听 unregisterDeviceId 实际算退出监听，就算bind失败（isDrptRegisterSuccess =
	 * false）也算监听失效
	 * 
	 * @param deviceToken
	 */
	public void unregisterDeviceId(final String deviceToken) {
		LogUtil.D(TAG, "unregisterDeviceId");
		// Stores operation 4, with the same effect on a later bare registerDrpt as
		// unregisterUserId.
		this.setDrptRegisterOperation(OPERATION_UNREGISTER_DEVICE_ID);

		if (singleThreadExecutor != null) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Cleared in the task as well, even if the unregister request fails.
					isDrptRegisterSuccess = false; // 到了这一步，绑定用户的状态没有了
					if (HttpCore.getInstace() != null) {

						UnregisterParam unregisterParam = new UnregisterParam();
						unregisterParam.setAppKey(appKey);
						unregisterParam.setVersion(version);
						// Sends only appKey, version and the prefixed argument token; no user
						// fields.
						unregisterParam.setDeviceToken(MD5Util.getMD5(deviceToken + appKey) + deviceToken);

						byte[] unregisterByte = Utils.addBody(Utils.objectToJsonString(unregisterParam));

						ConnectionResponse response = HttpCore.getInstace().httpRequest(
								DRPTAPI.QEQUEST_UNREGISTER_DEVICE_ID, null, unregisterInfoUrl, unregisterByte, false,
								headParameter);
						handleResponse(response, DRPTAPI.QEQUEST_UNREGISTER_DEVICE_ID, unRegisterDeviceIdlistener);
					}

				}
			});
		}
	}

	/**
	 * 获取百钻注册状态 getDrptRegisterStatus
	 * 
	 * @return boolean
	 */
	public boolean getDrptRegisterSuccess() {
		// Reflects the last register or unregister task to run, not the last call made, since
		// tasks assign it when they execute.
		return this.isDrptRegisterSuccess;
	}

	/**
	 * 设置drpt操作类型，在registerDrpt之前调用
	 * setDrptRegisterOperation
	 * 
	 * @param drptRegisterOperation
	 */
	public void setDrptRegisterOperation(int drptRegisterOperation) {
		// Only OPERATION_REGISTER_DEVICE_ID and OPERATION_REGISTER_USER_ID make registerDrpt send
		// a request.
		this.drptRegisterOperation = drptRegisterOperation;
	}

	/**
	 * 设置注册deviceId参数 setRegisterDeviceIdParam
	 * 
	 * @param appKey
	 * @param version
	 * @param listener
	 */
	public void setRegisterDeviceIdParam(String appKey, String version, MessagePushListener listener) {
		this.appKey = appKey;
		// Replaces the version read from the Context in init.
		this.version = version;
		this.registerDeviceIdlistener = listener;

	}

	/**
	 * 设置绑定用户ID的参数 setRegisterUserIdParam
	 * 
	 * @param appKey
	 * @param version
	 * @param userId
	 * @param sessionId
	 * @param listener
	 */
	public void setRegisterUserIdParam(String appKey, String version, long userId, String sessionId,
			MessagePushListener listener) {
		this.appKey = appKey;
		this.version = version;
		this.userId = userId;
		// Stored for registerUserId and also sent unchanged by unregisterUserId.
		this.sessionId = sessionId;
		this.registerUserIdlistener = listener;

	}
}
