/*
 * Queues file downloads with the system DownloadManager, records each one in the local download
 * database, and moves records from downloading to success to installed. enqueueDownload checks the
 * target name, encodes the URL, queues the request, stores a record, and registers two receivers
 * on first use. The completion receiver later marks the record a success and starts the install,
 * and the package receiver reruns checkInstalled. Pause, resume, progress and status act on the
 * system download by its numeric id. One instance exists per process, and its constructor also
 * sets the static DownloadManager that the static query methods use.
 */
package com.mellebex.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.mellebex.client.util.AppConfig;
import com.mellebex.client.util.FileUtil;
import com.mellebex.client.util.LogUtil;
import com.mellebex.client.install.AppInstaller;
import com.mellebex.client.constant.DownloadStatus;
import com.mellebex.client.db.DownloadDatabase;
import com.mellebex.client.model.DownloadRecord;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/**
 * 系统下载
 */
public final class AppDownloader {
    /**
     * Created by the first getInstance call. That caller's context is kept, and contexts passed in
     * later calls are ignored.
     */
    private static AppDownloader instance = null;
    DownloadDatabase database;
    /**
     * Static so getStatusCode and getProgress can run without an instance, but only the
     * constructor sets it, so getInstance must have been called first.
     */
    private static DownloadManager systemDownloadManager;

    private BroadcastReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(
            this);
    private BroadcastReceiver packageAddedReceiver = new PackageAddedReceiver(
            this);
    Context context;
    /**
     * Written by the completion receiver with the id of the latest finished download, or 0 if the
     * broadcast carried no id.
     */
    long lastDownloadId;
    /**
     * Stops the two receivers from being registered twice. It is set by the first enqueue that
     * passes the name check.
     */
    private boolean receiversRegistered;

    public static AppDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new AppDownloader(context);
        }
        return instance;
    }

    private AppDownloader(Context context) {
        // 系统下载管理服务
        systemDownloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        this.context = context;

        database = new DownloadDatabase(this.context);

        // Runs at construction, so records already marked success are compared against installed
        // apps as soon as the downloader exists.
        checkInstalled();

    }

    /**
     * 对路径各段按 GB2312 编码，空格写作 %20；查询串保持原样
     */
    private static String encodeUrl(String url) {
        int queryStart = url.indexOf('?');
        String query = queryStart < 0 ? "" : url.substring(queryStart);
        String[] segments = url.substring(0, url.length() - query.length()).split("/");
        for (int i = 1; i < segments.length; i++) {
            // 协议与主机保持原样，自第一段路径起编码
            if (i > 2) {
                try {
                    segments[i] = URLEncoder.encode(segments[i], "GB2312");
                } catch (UnsupportedEncodingException e) {
                    // If the charset is unavailable, the segment is left raw and the join
                    // continues.
                    e.printStackTrace();
                }
            }
            segments[0] = segments[0] + "/" + segments[i];
        }
        // A plus already in the path was encoded to %2B by URLEncoder, so only encoder-made pluses
        // become %20, for example a+b becomes a%20b.
        segments[0] = segments[0].replaceAll("\\+", "%20");

        return segments[0] + query;
    }

    /**
     * 判断文件名是否位于下载目录之内
     */
    private static boolean isInsideDownloadDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            // Both paths are made canonical so that .. and links are resolved before the compare;
            // for example, ../x resolves outside base and is rejected.
            File base = Environment.getExternalStoragePublicDirectory(
                    "/Download/").getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // The added separator means the name must add a path part: an empty name or . resolves
            // to base itself and fails, and a sibling such as DownloadX cannot pass as a prefix.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }

    /**
     * 进行下载
     */
    public final long enqueueDownload(String url, String title,
            String fileName) {
        // Rejects null names and names that escape the download directory before anything is
        // queued, so no record is written for them.
        if (!isInsideDownloadDir(fileName)) {
            throw new IllegalArgumentException("fileName");
        }
        // 创建下载请求
        Uri uri = Uri.parse(encodeUrl(url));
        // The request uses the encoded URL, while the MIME type below comes from the extension of
        // the raw url.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url)));
        // 显示下载进度通知
        request.setShowRunningNotification(true);
        // 在系统下载界面中显示
        request.setVisibleInDownloadsUi(true);
        // 此处为默认文件路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // 设置显示在界面上的名字
        request.setTitle(title);

        // The returned id is the key for the database record and for later pause, resume, progress
        // and status calls.
        long downloadId = systemDownloadManager.enqueue(request);

        // 保存下载记录
        DownloadRecord record = new DownloadRecord();
        // Stored as a decimal string; the completion receiver looks the record up with the same
        // Long.toString form.
        record.setId(Long.toString(downloadId));
        record.setUrl(url);
        record.setTitle(title);
        record.setStatus(DownloadStatus.DOWNLOADING.toString());
        // fileName holds the full path in the public downloads folder, not just the name, and the
        // completion receiver opens and installs that path.
        record.setFileName(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName).getPath());
        database.insert(record);

        // 广播只注册一次
        if (receiversRegistered) {
            return downloadId;
        }
        receiversRegistered = true;
        // 注册广播 监听下载完成时间
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // 监听包变化
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // The package scheme is needed because package-added broadcasts carry a package: data URI,
        // which a filter without a scheme does not match.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageAddedReceiver, packageFilter);

        return downloadId;
    }

    public final void onPause(String id) {
        setControl(id, 1);
    }

    public final void onResume(String id) {
        setControl(id, 0);
    }

    /**
     * 修改本应用下载的控制列：1 暂停，0 继续
     */
    private void setControl(String id, int control) {
        // Writes the control column directly on the downloads provider row rather than through
        // DownloadManager, with the id appended to the URI as given.
        ContentValues values = new ContentValues();
        values.put("control", control);
        context.getContentResolver().update(
                Uri.parse("content://downloads/my_downloads/" + id), values, null, null);
    }

    /**
     * 获取下载状态，未知的下载为 0
     */
    public static int getStatusCode(String id) {
        // An id with no row gives 0 rather than a DownloadManager status constant, and a
        // non-numeric id makes Long.parseLong in query throw NumberFormatException.
        Cursor cursor = query(id);
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 获取下载进度（已下载字节数），未知的下载为 0
     */
    public static long getProgress(String id) {
        Cursor cursor = query(id);
        try {
            return cursor.moveToFirst() ? cursor.getLong(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Filters the system download table to the single numeric id; callers must close the returned
     * cursor.
     */
    private static Cursor query(String id) {
        return systemDownloadManager.query(new DownloadManager.Query()
                .setFilterById(Long.parseLong(id)));
    }

    /**
     * 判断软件是否已安装，做对应的修改
     */
    public final void checkInstalled() {

        // Pending installs flagged in config run once, and the flag is then cleared so later calls
        // skip them.
        if (AppConfig.installPending) {
            new AppInstaller().installAll(context, database);
            AppConfig.installPending = false;
        }
        // Only SUCCESS records are checked. Those still not installed stay SUCCESS and are checked
        // again on the next call, for example after the next package-added broadcast.
        List<DownloadRecord> records = database
                .findByStatus(DownloadStatus.SUCCESS);
        for (DownloadRecord record : records) {
            String installPath = FileUtil.getInstallPath(context, record.getFileName());
            boolean isInstalled = FileUtil.isInstalled(context, installPath);
            if (isInstalled) {
                // Promotes the record to INSTALLED and saves it before the install callback, so
                // later checks skip it.
                record.setStatus(DownloadStatus.INSTALLED.toString());
                FileUtil.recordDate(new Date());
                database.update(record);
                LogUtil.log(record.getInstallPath() + "--------Detect Install-------");
                FileUtil.onInstalled(context, installPath, record.getId(), record.getPackageName());
            } else {
                LogUtil.log(record.getInstallPath() + "--------Detect Not Install-------");
            }
        }
    }

}
