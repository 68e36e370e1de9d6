/*
 * Detects the first run of each installed version by comparing its versionCode with the one stored
 * in private preferences; setup stores the code and raises the static installPending flag for
 * other code to read.
 */
package com.mellebex.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * 应用配置
 */
public final class AppConfig {
	// 启动下载器时安装已下载未安装的应用
	public static boolean installPending;

	private static final String PREFS_NAME = "app_config";
	private static final String KEY_VERSION_CODE = "setup_version_code";

	/**
	 * 当前版本是否尚未初始化
	 */
	public static boolean needsSetup(Context context) {
		// An unset preference reads as -1, so a fresh install needs setup, as does any later
		// version change.
		return getPreferences(context).getInt(KEY_VERSION_CODE, -1) != getVersionCode(context);
	}

	/**
	 * 记录当前版本并安排安装
	 */
	public static void setup(Context context) {
		getPreferences(context).edit()
				.putInt(KEY_VERSION_CODE, getVersionCode(context)).commit();
		installPending = true;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup gives 0 on both sides, so the stored and current codes still compare
			// consistently.
			return 0;
		}
	}
}
