/*
 * Base binder for the download interface: subclasses supply the five operations, and this class
 * routes incoming transactions to them. asInterface returns the local object within the same
 * process and otherwise wraps the remote binder in ServiceDownloadProxy.
 */
package com.mellebex.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceDownloadStub extends Binder implements
		IServiceDownload {

	public ServiceDownloadStub() {
		// Registers this object under the descriptor so that queryLocalInterface returns it
		// directly in the owning process.
		attachInterface(this,
				"com.mellebex.client.download.IServiceDownload");
	}

	public static IServiceDownload asInterface(IBinder obj) {
		if (obj == null)
			return null;

		IInterface in = obj
				.queryLocalInterface("com.mellebex.client.download.IServiceDownload");
		if (in != null && in instanceof IServiceDownload)
			return (IServiceDownload) in;

		// Any binder without a local match is treated as remote.
		return new ServiceDownloadProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {

		switch (code) {
		// Answers the framework's query for the interface descriptor.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.mellebex.client.download.IServiceDownload");
			return true;

		case 1: {
			// Throws SecurityException when the caller's token differs, before any argument is
			// read.
			data.enforceInterface("com.mellebex.client.download.IServiceDownload");

			String url = data.readString();
			String title = data.readString();
			// Read in the same order the proxy wrote them: url, title, fileName.
			String fileName = data.readString();

			long id = this.enqueueDownload(url, title, fileName);

			// The no-exception marker comes before the result so that the proxy's readException
			// and readLong line up.
			reply.writeNoException();
			reply.writeLong(id);

			return true;
		}

		case 2: {
			data.enforceInterface("com.mellebex.client.download.IServiceDownload");

			String id = data.readString();

			this.pause(id);

			reply.writeNoException();

			return true;
		}

		case 3: {
			data.enforceInterface("com.mellebex.client.download.IServiceDownload");

			String id = data.readString();

			this.resume(id);

			reply.writeNoException();

			return true;
		}

		case 4: {
			data.enforceInterface("com.mellebex.client.download.IServiceDownload");

			String id = data.readString();

			long bytes = this.queryProgress(id);

			reply.writeNoException();
			reply.writeLong(bytes);

			return true;
		}

		case 5: {
			data.enforceInterface("com.mellebex.client.download.IServiceDownload");

			String id = data.readString();

			long status = this.queryStatus(id);

			reply.writeNoException();
			reply.writeLong(status);

			return true;
		}
		}

		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
