/*
 * Static entry point for clients: bindToService binds and starts AppDownloadService, and the
 * connection fills in service later.
 */
package com.mellebex.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.mellebex.client.util.AppConfig;

/**
 * 下载服务管理器
 */
public final class DownloadServiceManager {
	private static ServiceConnection connection = new DownloadServiceConnection();

	/**
	 * Stays null until onServiceConnected runs after bindService returns, so getService can return
	 * null right after binding.
	 */
	static IServiceDownload service;

	public static IServiceDownload getService() {
		return service;
	}

	private static Context context;

	public static void bindToService(Context context) {
		DownloadServiceManager.context = context;

		context.bindService(new Intent(DownloadServiceManager.context,
				AppDownloadService.class), connection, Context.BIND_AUTO_CREATE);
		// Starting the service as well as binding it keeps it running after unbindFromService.
		context.startService(new Intent(DownloadServiceManager.context,
				AppDownloadService.class));

		if (AppConfig.needsSetup(DownloadServiceManager.context)) {
			AppConfig.setup(DownloadServiceManager.context);
		}
	}

	public static void unbindFromService(Context context) {
		context.unbindService(connection);
	}
}
