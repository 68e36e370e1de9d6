/*
 * Reruns the downloader's installed check whenever any package is added, so downloaded records can
 * move to installed.
 */
package com.mellebex.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {
	private AppDownloader manager;

	PackageAddedReceiver(AppDownloader manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// 判断安装状态
		manager.checkInstalled();
	}
}
