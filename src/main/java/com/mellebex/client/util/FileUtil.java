/*
 * Helpers for the install flow: read a package name from a downloaded archive, check it against
 * installed packages, open the installer on the file, and afterwards drop the download from
 * DownloadManager or append a timestamp line to a log in the public Downloads directory.
 */
package com.mellebex.client.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 文件与安装工具
 */
public final class FileUtil {
	private static final String RECORD_FILE = "install_record.txt";

	/**
	 * 打开系统安装界面
	 */
	public static void install(Context context, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets this start from a service or application context, which is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 安装包的包名，无法读取时为 null
	 */
	public static String getInstallPath(Context context, String fileName) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				fileName, 0);
		// Null when the file cannot be parsed as a package archive.
		return info == null ? null : info.packageName;
	}

	/**
	 * 判断包是否已安装
	 */
	public static boolean isInstalled(Context context, String installPath) {
		if (installPath == null) {
			return false;
		}
		try {
			// Flags 0 only checks that the package exists; NameNotFoundException means it is
			// absent.
			context.getPackageManager().getPackageInfo(installPath, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 在下载目录的记录文件中追加日期
	 */
	public static void recordDate(Date date) {
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), RECORD_FILE);
		try {
			// Append mode adds one line per call; an IOException is only printed and never reaches
			// the caller.
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(date + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装完成后移除下载，删除不再需要的安装包
	 */
	public static void onInstalled(Context context, String installPath,
			String id, String packageName) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The id must be the decimal DownloadManager id; a non-numeric id throws
		// NumberFormatException.
		downloadManager.remove(Long.parseLong(id));
	}
}
