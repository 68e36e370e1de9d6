/*
 * Thin wrapper over Log.i that uses the shared tag when none is given.
 */
package com.mellebex.client.util;

import android.util.Log;

/**
 * 日志工具
 */
public final class LogUtil {
	private static final String TAG = "lmgc";

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
