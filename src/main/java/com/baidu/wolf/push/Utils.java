/*
 * Static helpers for the push package: wrapping request JSON under a body key, reflective
 * serialization of beans into JSON, URL-encoding parameter maps, and lazily cached app and device
 * details. The cached values are kept in private static fields.
 */
package com.baidu.wolf.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Utils {

	/** 请求体json的键 */
	private static final String KEY_JSON_BODY = "body";

	private static final String UTF8 = "UTF-8";

	/**
	 * 将json包装在body字段中并转为UTF-8字节
	 */
	public static byte[] addBody(String json) {
		JSONObject jsonWrapper = new JSONObject();
		byte[] value = null;
		try {
			JSONObject jsonBody = new JSONObject(json);
			jsonWrapper.put(KEY_JSON_BODY, jsonBody);
			value = jsonWrapper.toString().getBytes(UTF8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取http返回后的json正文部分
	 */
	protected JSONObject getBody(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * 把实体对象转换成json字符串
	 * 
	 * @param obj
	 *            传入的实体对象
	 * @return 生成的json字符串，出错时为null
	 */
	public static String objectToJsonString(Object obj) {
		String jsonStr = null;
		try {
			Field[] fields = obj.getClass().getDeclaredFields();
			JSONObject jsonObject = new JSONObject();
			for (Field field : fields) {
				int modif = field.getModifiers();

				// 跳过静态和非public的属性
				if (Modifier.isStatic(modif) || !(Modifier.isPublic(modif))) {
					continue;
				}

				Object value = field.get(obj);
				if (value == null) {
					jsonObject.put(field.getName(), "");
				} else {
					jsonObject.put(field.getName(), value);
				}

			}
			jsonStr = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * 对参数map 进行URL编码转换成string
	 */
	public static String getEncodeString(Map<String, String> params) {
		String paramStr = "";
		if (params != null) {
			StringBuffer tmp = new StringBuffer();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (null != entry) {
					tmp.append(entry.getKey()).append("=")
							.append(safeEncode(entry.getValue())).append("&");
				}
			}
			if (tmp.length() > 0 && tmp.lastIndexOf("&") == tmp.length() - 1) {
				paramStr += tmp.substring(0, tmp.length() - 1);
			}
		}
		return paramStr;
	}

	/** 对已知需要编码的字段进行对齐编码 */
	public static String safeEncode(String encodeString) {
		String result = null;
		if (encodeString != null) {
			try {
				result = URLEncoder.encode(encodeString, UTF8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Map<String, String> infoMap = new HashMap<String, String>();

	/**
	 * 获取用户当前的App版本号，出错时返回空串
	 */
	public static String getAppVersion(Context context) {
		if (sAppVersion != null) {
			return sAppVersion;
		}
		String versionName = "";
		PackageManager manager = context.getApplicationContext()
				.getPackageManager();
		String pkg = context.getPackageName();
		try {
			PackageInfo info = manager.getPackageInfo(pkg, 0);
			sAppVersion = info.versionName;
			versionName = sAppVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 手机型号
	 */
	public static String getModel() {
		// The cached value is returned from the second call onward. Build.MODEL does not change
		// while the process runs.
		if (sModel != null) {
			return sModel;
		}
		String model = null;
		try {
			sModel = Build.MODEL;
			model = sModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 系统版本
	 */
	public static String getOsVersion() {
		if (sOsVersion != null) {
			return sOsVersion;
		}
		String osVersion = null;
		try {
			sOsVersion = Build.VERSION.RELEASE;
			osVersion = sOsVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return osVersion;
	}

	private static String sDeviceId;

	private static String sAppVersion;

	private static String sModel;

	private static String sOsVersion;

	public static String nullToEmpty(String str) {
		return null == str ? "" : str;
	}

	/**
	 * Example: null gives "null", "" gives "empty", and any other string is returned unchanged.
	 */
	public static String getString(String str) {
		if (null == str) {
			str = "null";
		} else if (0 == str.length()) {
			str = "empty";
		}

		return str;
	}

	// 禁止实例化
	private Utils() {
	}
}
