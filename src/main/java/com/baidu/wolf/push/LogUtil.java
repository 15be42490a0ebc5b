/*
 * Static wrappers over android.util.Log at verbose, debug, info, warn and error levels, each with
 * and without a Throwable. Every call writes only when sDebug is true. printLogToFile also goes to
 * Log.d, under its own fixed tag.
 */
package com.baidu.wolf.push;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;

public class LogUtil{
	/**
	 * Private and assigned only here, so every method in this class logs.
	 */
	private static boolean sDebug = true;
	private static boolean isSaveLog = false;//是否将日志存档文件
	public static boolean isOnline = false;

	private static final String logFileDirPath = Environment.getExternalStorageDirectory() + File.separator + "log" ;
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void V(String tag, String msg) {
		if (sDebug) {
			Log.v(tag, msg);
		}
	}

	public static void V(String tag, String msg, Throwable tr) {
		if (sDebug) {
			Log.v(tag, msg, tr);
		}
	}

	public static void D(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
		if(isSaveLog){
		}
	}

	public static void D(String tag, String msg, Throwable tr) {
		if (sDebug) {
			Log.d(tag, msg, tr);
		}
		if(isSaveLog){
		}
	}

	public static void I(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void I(String tag, String msg, Throwable tr) {
		if (sDebug) {
			Log.i(tag, msg, tr);
		}
	}

	public static void W(String tag, String msg) {
		if (sDebug) {
			Log.w(tag, msg);
		}
	}

	public static void W(String tag, String msg, Throwable tr) {
		if (sDebug) {
			Log.w(tag, msg, tr);
		}
	}

	public static void E(String tag, String msg) {
		if (sDebug) {
			Log.e(tag, msg);
		}
		if(isSaveLog){
		}

	}

	public static void E(String tag, String msg, Throwable tr) {
		if (sDebug) {
			Log.e(tag, msg, tr);
		}
		if(isSaveLog){
		}
	}

	/**
	 * Writes to logcat through Log.d under a fixed tag rather than to a file; a null log is
	 * dropped.
	 */
	public static void printLogToFile(String log) {
		if (sDebug) {
			if (log != null) {
				Log.d("bussinessbridge", log);
			}
		}
	}
}
