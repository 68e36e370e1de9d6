/*
 * Opens the system installer for each record in SUCCESS state whose file still exists; records
 * whose file is gone are skipped and keep their status.
 */
package com.mellebex.client.install;

import android.content.Context;

import com.mellebex.client.constant.DownloadStatus;
import com.mellebex.client.db.DownloadDatabase;
import com.mellebex.client.model.DownloadRecord;
import com.mellebex.client.util.FileUtil;

import java.io.File;

/**
 * 安装已下载未安装的应用
 */
public final class AppInstaller {
	public final void installAll(Context context, DownloadDatabase database) {
		for (DownloadRecord record : database.findByStatus(DownloadStatus.SUCCESS)) {
			if (new File(record.getFileName()).exists()) {
				FileUtil.install(context, record.getFileName());
			}
		}
	}
}
