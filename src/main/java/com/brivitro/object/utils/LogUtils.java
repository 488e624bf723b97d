package com.brivitro.object.utils;

import android.util.Log;

/**
 * 日志输出。
 */
public class LogUtils {
	private static final String TAG = "brivitro";

	/**
	 * String.valueOf logs a null message as "null" instead of passing null to Log.
	 */
	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Same level as i().
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
