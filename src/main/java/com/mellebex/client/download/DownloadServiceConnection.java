/*
 * Receives the binding result and stores the interface, either the local object or a proxy, in
 * DownloadServiceManager.service. Disconnection leaves that reference unchanged.
 */
package com.mellebex.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DownloadServiceConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder obj) {
		Log.i("LMGC", "ServiceConnection -> onServiceConnected");
		DownloadServiceManager.service = ServiceDownloadStub.asInterface(obj);

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
