/*
 * Client-side Binder proxy used when the service lives in another process. Each method writes the
 * interface token and its arguments into a parcel, sends a synchronous transaction with a fixed
 * code, rethrows any exception the service reported, reads the result, and recycles both parcels.
 * Codes 1 to 5 and the order of arguments must match ServiceDownloadStub.onTransact.
 */
package com.mellebex.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceDownloadProxy implements IServiceDownload {
	private IBinder remote;

	ServiceDownloadProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final long enqueueDownload(String url, String title, String fileName)
			throws RemoteException {

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			// The token lets the stub's enforceInterface confirm that the caller targets this
			// interface.
			data.writeInterfaceToken("com.mellebex.client.download.IServiceDownload");
			data.writeString(url);
			data.writeString(title);
			data.writeString(fileName);

			// Flags 0 makes the call two-way, blocking until the service replies; code 1 maps to
			// enqueue in the stub.
			remote.transact(1, data, reply, 0);

			// Must come before reading the result, because the stub writes its no-exception marker
			// ahead of the value.
			reply.readException();
			return reply.readLong();
		} finally {
			// Parcels come from a pool and are returned here even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void pause(String id) throws RemoteException {

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mellebex.client.download.IServiceDownload");
			data.writeString(id);

			remote.transact(2, data, reply, 0);

			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void resume(String id) throws RemoteException {

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mellebex.client.download.IServiceDownload");
			data.writeString(id);

			remote.transact(3, data, reply, 0);

			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long queryProgress(String id) throws RemoteException {

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mellebex.client.download.IServiceDownload");
			data.writeString(id);

			remote.transact(4, data, reply, 0);

			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long queryStatus(String id) throws RemoteException {

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.mellebex.client.download.IServiceDownload");
			data.writeString(id);

			remote.transact(5, data, reply, 0);

			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
