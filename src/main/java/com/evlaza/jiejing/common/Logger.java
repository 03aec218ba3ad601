/*
 * Thin wrappers around android.util.Log: info messages go under one fixed tag, while errors take
 * the caller's tag.
 */
package com.evlaza.jiejing.common;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	private static final String TAG = "jiejing";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
