/*
 * Service-side binder that forwards every interface call to the static downloader created in
 * AppDownloadService.onCreate. The service argument passed to the constructor is not kept.
 */
package com.mellebex.client.download;

/**
 * 默认下载客户端
 */
final class DownloadServiceBinder extends ServiceDownloadStub {
	DownloadServiceBinder(AppDownloadService service) {
	}

	@Override
	public final long enqueueDownload(String url, String title,
			String fileName) {
		return AppDownloadService.downloader.enqueueDownload(url, title,
				fileName);
	}

	@Override
	public final void pause(String id) {
		AppDownloadService.downloader.onPause(id);
	}

	@Override
	public final void resume(String id) {
		AppDownloadService.downloader.onResume(id);
	}

	@Override
	public final long queryProgress(String id) {
		return AppDownloadService.downloader.getProgress(id);
	}

	@Override
	public final long queryStatus(String id) {
		// The int from getStatusCode is widened to long to fit the interface.
		return AppDownloadService.downloader.getStatusCode(id);
	}
}
