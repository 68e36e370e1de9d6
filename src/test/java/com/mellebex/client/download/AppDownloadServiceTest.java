/*
 * Robolectric tests that drive the download service through its bound interface. Each test binds,
 * enqueues downloads on the shadow DownloadManager, fakes system events with broadcasts, and then
 * checks stored rows, DownloadManager requests, started activities and content resolver updates.
 * Broadcasts reach receivers only when the main looper is idled, so every helper that sends one
 * idles it before returning. Static state is cleared before each test so every bind starts fresh.
 */
package com.mellebex.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mellebex.client.constant.DownloadStatus;
import com.mellebex.client.db.DownloadDatabase;
import com.mellebex.client.model.DownloadRecord;
import com.mellebex.client.util.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {
	/**
	 * The path has non-ASCII characters and a space, so the tests can check that the service
	 * percent-encodes the path.
	 */
	private static final String URL = "http://localhost:8080/apps/新 应用.apk";

	private final Application app = RuntimeEnvironment.getApplication();
	private IServiceDownload service;

	@Before
	public void resetSingletons() {
		// Static fields outlive a single test, so the downloader singleton, the pending-install
		// flag and the cached service are cleared here.
		ReflectionHelpers.setStaticField(AppDownloader.class, "instance", null);
		AppConfig.installPending = false;
		DownloadServiceManager.service = null;
	}

	/** 如 Android 一样：先绑定，再创建服务 */
	private IServiceDownload bind() {
		ServiceController<AppDownloadService> controller = Robolectric
				.buildService(AppDownloadService.class);
		// The shadow must know which binder a bind call returns before bindToService runs, or the
		// connection would get nothing.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
				app, AppDownloadService.class), controller.get().onBind(null));
		DownloadServiceManager.bindToService(app);
		controller.create();
		// Idling delivers the queued onServiceConnected call, which is what fills
		// DownloadServiceManager's service.
		shadowOf(Looper.getMainLooper()).idle();
		return DownloadServiceManager.getService();
	}

	private static File download(String fileName) throws Exception {
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), fileName);
		// Only the directory is created; callers create the file themselves when a finished
		// download is simulated.
		file.getParentFile().mkdirs();
		return file;
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private DownloadRecord record(long id) {
		// A new helper reads whatever the service wrote; ids are stored as decimal strings.
		return new DownloadDatabase(app).findByDownloadId(Long.toString(id));
	}

	private static PackageInfo packageInfo(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		return info;
	}

	/** 系统下载完成：安装包写出后广播完成 */
	private long completeDownload(String fileName, String packageName) throws Exception {
		long id = service.enqueueDownload(URL, "App", fileName);
		File file = download(fileName);
		file.createNewFile();
		// Registering archive info lets getPackageArchiveInfo return this package name for the
		// fake file.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(),
				packageInfo(packageName));
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	private void assertInstallerOpenedOn(File file) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(file), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void bindAndEnqueueStoresDownloadingRecord() throws Exception {
		service = bind();
		long id = service.enqueueDownload(URL, "App", "app.apk");

		// The encoded path is spelled out in full, so any change to how the service encodes paths
		// fails here.
		assertEquals("http://localhost:8080/apps/%D0%C2%20%D3%A6%D3%C3.apk",
				shadowOf(downloads().getRequest(id)).getUri().toString());
		assertEquals(DownloadStatus.DOWNLOADING.toString(), record(id).getStatus());
		assertEquals(download("app.apk").getPath(), record(id).getFileName());
		// A file name that climbs out of the Downloads directory must be refused.
		assertThrows(IllegalArgumentException.class,
				() -> service.enqueueDownload(URL, "App", "../x.apk"));

		long withQuery = service.enqueueDownload(URL + "?v=2&ch=a", "App", "app2.apk");
		// The query string stays as given; only the path part is encoded.
		assertEquals("http://localhost:8080/apps/%D0%C2%20%D3%A6%D3%C3.apk?v=2&ch=a",
				shadowOf(downloads().getRequest(withQuery)).getUri().toString());
	}

	@Test
	public void completionMarksSuccessAndOpensInstaller() throws Exception {
		service = bind();
		long id = completeDownload("app.apk", "com.example.app");

		assertEquals(DownloadStatus.SUCCESS.toString(), record(id).getStatus());
		// The installPath column holds the package name read from the archive.
		assertEquals("com.example.app", record(id).getInstallPath());
		assertInstallerOpenedOn(download("app.apk"));
	}

	@Test
	public void packageAddedMarksOnlyInstalledAppsInstalled() throws Exception {
		service = bind();
		long installed = completeDownload("app.apk", "com.example.app");
		long notInstalled = completeDownload("other.apk", "com.example.other");
		// Only one of the two packages is registered as installed before the broadcast.
		shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.app"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.app")));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DownloadStatus.INSTALLED.toString(), record(installed).getStatus());
		// One line means exactly one recordDate call for the single matching install.
		assertEquals(1, Files.readAllLines(download("install_record.txt").toPath()).size());
		// Removing the finished download deletes its request from the shadow DownloadManager.
		assertNull(downloads().getRequest(installed));
		assertEquals(DownloadStatus.SUCCESS.toString(), record(notInstalled).getStatus());
		assertNotNull(downloads().getRequest(notInstalled));
	}

	@Test
	public void firstBindOfVersionOpensPendingInstalls() throws Exception {
		// The record is inserted before any bind, as if left over from an earlier run.
		File file = download("app.apk");
		file.createNewFile();
		DownloadRecord record = new DownloadRecord();
		record.setId("7");
		record.setStatus(DownloadStatus.SUCCESS.toString());
		record.setFileName(file.getPath());
		new DownloadDatabase(app).insert(record);

		bind();
		// With fresh preferences, the first bind is expected to open the installer for the pending
		// SUCCESS record.
		assertInstallerOpenedOn(file);

		// Preferences survive resetSingletons, so the stored version now matches and the second
		// bind should start nothing.
		resetSingletons();
		bind();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void queriesStatusAndProgressOfDownload() throws Exception {
		service = bind();
		long id = service.enqueueDownload(URL, "App", "app.apk");
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
		request.setStatus(DownloadManager.STATUS_RUNNING);
		request.setBytesSoFar(512);

		// 2 is DownloadManager.STATUS_RUNNING; unknown ids such as 99 must give 0 for both status
		// and progress.
		assertEquals(2, service.queryStatus(Long.toString(id)));
		assertEquals(512, service.queryProgress(Long.toString(id)));
		assertEquals(0, service.queryStatus("99"));
		assertEquals(0, service.queryProgress("99"));
	}

	@Test
	public void pauseAndResumeSetControlOfDownload() throws Exception {
		service = bind();
		String id = Long.toString(service.enqueueDownload(URL, "App", "app.apk"));
		service.pause(id);
		service.resume(id);

		// Pause and resume are expected to write the control column directly to the download row:
		// 1 then 0, in that order.
		List<UpdateStatement> updates = shadowOf(app.getContentResolver()).getUpdateStatements();
		assertEquals(2, updates.size());
		assertEquals(Uri.parse("content://downloads/my_downloads/" + id), updates.get(0).getUri());
		assertEquals(1, updates.get(0).getContentValues().get("control"));
		assertEquals(Uri.parse("content://downloads/my_downloads/" + id), updates.get(1).getUri());
		assertEquals(0, updates.get(1).getContentValues().get("control"));
	}

	@Test
	public void proxyCarriesCallsAcrossProcesses() throws Exception {
		// Wrapping the binder sends calls through the proxy's transaction path rather than calling
		// the service object directly.
		IServiceDownload proxy = new ServiceDownloadProxy(bind().asBinder());
		long id = proxy.enqueueDownload(URL, "App", "app.apk");

		shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		assertEquals(DownloadManager.STATUS_SUCCESSFUL, proxy.queryStatus(Long.toString(id)));
		// The IllegalArgumentException must still reach the caller through the proxy.
		assertThrows(IllegalArgumentException.class,
				() -> proxy.enqueueDownload(URL, "App", "../x.apk"));
	}
}
