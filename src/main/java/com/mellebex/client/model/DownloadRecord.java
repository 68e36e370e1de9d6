/*
 * Mutable row for one download in the local database. AppDownloader fills id, url, title, status
 * and fileName when queuing. The completion receiver adds installPath, and status moves from
 * downloading to success to installed.
 */
package com.mellebex.client.model;

/**
 * 下载记录
 */
public final class DownloadRecord {
	/**
	 * The DownloadManager id as a decimal string, used as the lookup key.
	 */
	private String id;
	private String url;
	// 文件保存路径
	private String savePath;
	private String title;
	/**
	 * Holds the full saved path as set by enqueueDownload, not just a name.
	 */
	private String fileName;
	// 下载状态
	private String status;
	// 安装路径
	private String installPath;
	// 版本名
	private String versionName;
	
	// 包名
	private String packageName;

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getSavePath() {
		return savePath;
	}

	public final void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getInstallPath() {
		return installPath;
	}

	public final void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public final String getVersionName() {
		return versionName;
	}
	
	/**
	 * Returns the same value as getVersionName.
	 */
	public final String getVersionNameAlias(){
		return getVersionName();
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getPackageName() {
		return packageName;
	}

}
