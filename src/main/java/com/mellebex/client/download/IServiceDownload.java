package com.mellebex.client.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载服务
 */
public interface IServiceDownload extends IInterface {
	/**
	 * 将下载数据加入到下载队列
	 */
	long enqueueDownload(String url, String title, String fileName)
			throws RemoteException;

	/**
	 * 暂停下载
	 */
	void pause(String id) throws RemoteException;

	/**
	 * 恢复下载
	 */
	void resume(String id) throws RemoteException;

	/**
	 * 查询下载进度
	 */
	long queryProgress(String id) throws RemoteException;

	/**
	 * 查询下载信息
	 */
	long queryStatus(String id) throws RemoteException;
}
