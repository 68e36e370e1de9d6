/*
 * Handles the system download-complete broadcast. It finds the matching database record by
 * download id, marks it a success with its install path, saves it, and starts the install when the
 * file exists. All reads and writes go through the owning AppDownloader's database and context.
 */
package com.mellebex.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellebex.client.util.FileUtil;
import com.mellebex.client.util.LogUtil;
import com.mellebex.client.constant.DownloadStatus;
import com.mellebex.client.model.DownloadRecord;

import java.io.File;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    private AppDownloader manager;

    DownloadCompleteReceiver(AppDownloader manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // 完成任务

        LogUtil.log("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0));
        // The id is also kept on the downloader as lastDownloadId; a missing extra gives 0.
        manager.lastDownloadId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        // 根据下载id查询记录
        final DownloadRecord record = manager.database
                .findByDownloadId(Long.toString(manager.lastDownloadId));
        // The record lookup assumes the id was queued through enqueueDownload, which is what
        // stores a record for it.
        LogUtil.log("down", "下载完成");
        // 更新状态
        record.setStatus(DownloadStatus.SUCCESS.toString());
        // 设置安装路径
        record.setInstallPath(FileUtil.getInstallPath(manager.context,
                record.getFileName()));
        // 更新记录
        manager.database.update(record);
        // fileName is the full path set in enqueueDownload, so it can be opened directly.
        File file = new File(record.getFileName());
        // 文件存在时安装
        if (file.exists()) {
            FileUtil.install(manager.context, record.getFileName()
                    );
        }

    }

}
