/*
 * Download lifecycle states; their names are what records store as status text.
 */
package com.mellebex.client.constant;

/**
 * 下载状态，名称即 DownloadRecord 中保存的状态
 */
public enum DownloadStatus {
	DOWNLOADING, SUCCESS, INSTALLED
}
