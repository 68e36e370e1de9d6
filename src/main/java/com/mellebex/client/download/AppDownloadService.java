/*
 * Bound service that, on creation, stores the single AppDownloader in a static field. The binder
 * returned by onBind forwards every client call to that field, so onCreate must have run before
 * any call arrives.
 */
package com.mellebex.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 下载服务
 */
public class AppDownloadService extends Service {
	private String logTag = "lmgc";
	private ServiceDownloadStub binder = new DownloadServiceBinder(this);

	public static AppDownloader downloader;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.i(logTag, "AppDownloadService onCreate()");

		downloader = AppDownloader.getInstance(this.getApplicationContext());
	}

}
