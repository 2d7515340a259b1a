/*
 * Covers the update download path. The version check sees portal version 1.0.1 and starts
 * DownloadService with extras naming the URL, directory and file name and, for a resume, ETag and
 * byte counts; a finished file leads to the package installer intent. Robolectric records started
 * services without running them, so each test builds the service from the recorded intent and
 * hands later intents to the same instance. Completion is read from the user-info preferences,
 * where the file name maps to 1, and a pause is stored there as JSON under last_download_info.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.download.DownloadUtils;
import com.prinetro.fire233.model.PauseDownloadInfo;
import com.prinetro.fire233.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends BootTestBase {
	/**
	 * Matches the game-<latest>.apk name the portal serves for version 1.0.1.
	 */
	private static final String APK = "game-1.0.1.apk";
	/**
	 * Base URL of the portal's files, reached through the proxy properties.
	 */
	private static final String FILES = "http://api.sample-games.example/files/";
	/**
	 * Last intent taken by nextService, install or a wait, kept so a test can reuse it.
	 */
	private Intent started;

	private SharedPreferences userInfo() {
		return SharedPreferencesHelper.getSharedPreferences(app, SharedPreferencesHelper.getUserInfoPreName(), 0);
	}

	/**
	 * Polls until a service start is recorded and consumes it, so each call returns the next one.
	 */
	private Intent nextService() throws InterruptedException {
		waitFor("service start", () -> (started = shadowOf(app).getNextStartedService()) != null);
		return started;
	}

	/** The package installer's intent, as the app starts it. */
	private Intent install() throws InterruptedException {
		// Started activities that are not ACTION_VIEW are consumed and skipped; the data must come
		// through the app's FileProvider authority.
		waitFor("install", () -> (started = shadowOf(app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started.getAction()));
		assertEquals("com.prinetro.fire233.ymxd.provider", started.getData().getAuthority());
		assertEquals("application/vnd.android.package-archive", started.getType());
		return started;
	}

	/** This process's open descriptors on file, by number. */
	private static List<String> openFds(File file) throws IOException {
		List<String> fds = new ArrayList<>();
		// Reads Linux's /proc/self/fd, where each entry links to an open file; canonical paths
		// resolve those links for the comparison.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				fds.add(fd.getName());
			}
		}
		return fds;
	}

	@Test
	public void forcedUpdateDownloadsWithProgressAndInstalls() throws Exception {
		startPortal("1.0.1", 100_000);
		answeredBefore();
		launch();
		Intent download = nextService();
		assertEquals("下载最新版本", text(R.id.info_text_title));
		assertEquals("http://api.sample-games.example/files/" + APK, download.getStringExtra("intent_url"));
		// Runs the download the app asked for, in this test's hands.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

		install();
		assertEquals("开始安装游戏", text(R.id.info_text_title));
		// 100 000 bytes show as 0M, so only the percentage digits can vary.
		assertTrue(text(R.id.info_text_message), text(R.id.info_text_message).matches("\\d+ %  \\(0M\\)"));
		// 1 under the file name marks the download complete.
		assertEquals(1, userInfo().getInt(APK, 0));
		File apk = new File(download.getStringExtra("intent_path"), APK);
		assertEquals(100_000, apk.length());
		// No descriptor of this process is left open on the finished file.
		assertEquals(List.of(), openFds(apk));
	}

	@Test
	public void restartedServiceRunsOnAndFullStorageEndsTheDownload() throws Exception {
		startPortal("1.0.1", 100_000);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// A null intent is what a sticky restart delivers; the service must then still take the
		// command below.
		service.get().onStartCommand(null, 0, 1); // a sticky service restarted by the system
		// /dev/full answers every write "No space left on device"; reached through one of this
		// process's descriptors, so the cleanup of an empty file can't remove it
		try (FileOutputStream full = new FileOutputStream("/dev/full")) {
			// intent_path /proc/self/fd/ plus a descriptor number of the open stream names a path
			// that resolves to /dev/full.
			service.withIntent(new Intent(app, DownloadService.class).putExtra("intent_url", FILES + APK)
					.putExtra("intent_path", "/proc/self/fd/").putExtra("intent_name", openFds(new File("/dev/full")).get(0)))
					.startCommand(0, 2);
			// The try keeps that descriptor open until the logged onError reports the full device.
			waitFor("error", () -> ShadowLog.getLogsForTag("DownloadService").stream()
					.anyMatch(log -> log.msg.startsWith("onError:") && log.msg.contains("No space left")));
		}
	}

	@Test
	public void resumeWithoutItsPartialFileDownloadsTheWholeFile() throws Exception {
		startPortal("1.0.1", 100_000);
		// Fetches the ETag the portal sends for the file, so the saved pause below matches it.
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + portal.port() + "/files/" + APK).openConnection();
		String etag = get.getHeaderField("ETag");
		get.disconnect();
		// a saved pause whose partial file is gone, e.g. the cache was cleared
		File dir = Files.createTempDirectory("download").toFile();
		// The extras claim 40 000 of 100 000 bytes done with a matching ETag, yet dir holds no
		// file at all.
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)
				.putExtra("intent_url", FILES + APK).putExtra("intent_path", dir.getPath() + "/").putExtra("intent_name", APK)
				.putExtra("intent_etag", etag).putExtra("intent_current", 40_000L).putExtra("intent_total", 100_000L))
				.create().startCommand(0, 1);
		waitFor("download", () -> userInfo().getInt(APK, 0) == 1);
		// The whole file must match the portal's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(files, APK).toPath()), Files.readAllBytes(new File(dir, APK).toPath()));
	}

	@Test
	public void completeDownloadInstallsAtOnce() throws Exception {
		startPortal("1.0.1", 1000);
		answeredBefore();
		// no external storage: the download lies in the internal cache
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// A full-size file already flagged complete sits where the app looks for the download.
		makeFile(new File(DownloadUtils.getLocalPathRoot(app), APK), 1000);
		userInfo().edit().putInt(APK, 1).commit();
		launch();
		install();
		waitFor("game", () -> INDEX_URL.equals(loadedUrl()));
		// No download service is started: the file goes to the installer and the game still opens.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void unfinishedDownloadIsDroppedAndStartedAgain() throws Exception {
		startPortal("1.0.1", 1000);
		answeredBefore();
		File partial = new File(DownloadUtils.getLocalPathRoot(app), APK);
		// Ten bytes with no completion flag: the app deletes the file and downloads again, and the
		// game stays unloaded meanwhile.
		makeFile(partial, 10);
		launch();
		assertEquals(APK, nextService().getStringExtra("intent_name"));
		assertFalse(partial.exists());
		assertNull(loadedUrl());
	}

	@Test
	public void backgroundXwalkDownloadStartsItsInstallItself() throws Exception {
		startPortal("1.0.0", 0);
		makeFile(new File(files, "xwalk.apk"), 100_000);
		answeredBefore();
		launch();
		// Built against the activity so tasks can be sent straight to it.
		MicroClientManager manager = new MicroClientManager(activity);
		manager.startTask(new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD,
				"http://api.sample-games.example/files/xwalk.apk", "7"));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, nextService())
				.create().startCommand(0, 1);
		// The background task sends a second command, run by the same service instance.
		manager.startTask(new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND));
		service.withIntent(nextService()).startCommand(0, 2);
		waitFor("install", () -> (started = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", started.getType());
		// the service installs it from the file itself, not the screen through the FileProvider
		assertEquals("file", started.getData().getScheme());
	}

	@Test
	public void startButtonPausesDownloadAndOpensGame() throws Exception {
		startPortal("1.0.1", 1000);
		answeredBefore();
		launch();
		// The first command carries intent_type 1; the start button sends a second with 2, and the
		// game then opens at the default URL.
		assertEquals(1, nextService().getIntExtra("intent_type", 0));
		TextView button = activity.findViewById(R.id.start_game);
		assertEquals(View.GONE, button.getVisibility());
		// The button is hidden at launch and shown later while the download runs.
		waitFor("start button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		assertEquals(2, nextService().getIntExtra("intent_type", 0));
		waitFor("game", () -> INDEX_URL.equals(loadedUrl()));
	}

	@Test
	public void xwalkDownloadPausesResumesAndInstalls() throws Exception {
		startPortal("1.0.1", 1000);
		File xwalk = new File(files, "xwalk.apk");
		makeFile(xwalk, 200_000);
		answeredBefore();
		launch();
		// Consumed and never run, so only the xwalk download below is served.
		nextService(); // the game update, left waiting
		MicroClientManager manager = new MicroClientManager(activity);
		manager.startTask(new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD,
				"http://api.sample-games.example/files/xwalk.apk", "7"));
		// The file name is built from the task's last argument, 7.
		assertEquals("mc_xwalk_7.apk", nextService().getStringExtra("intent_name"));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create()
				.startCommand(0, 1);
		manager.startTask(new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_PAUSE_DOWNLOAD));
		service.withIntent(nextService()).startCommand(0, 2);

		waitFor("pause saved", () -> userInfo().contains("last_download_info"));
		String json = userInfo().getString("last_download_info", "");
		PauseDownloadInfo paused = new Gson().fromJson(json, PauseDownloadInfo.class);
		File saved = new File(paused.baseFilePath + paused.baseFileName);
		// A real partial file: more than zero bytes, fewer than the total, with an ETag; its
		// length must equal the saved count so a Range from that size continues it.
		assertTrue(json, paused.currentBytes > 0 && paused.currentBytes < 200_000 && !paused.headerETag.isEmpty());
		assertEquals(paused.currentBytes, saved.length());

		// resumed with the ETag and a Range from the saved size: only a 206 completes it
		manager.startTask(manager.verifyLastDownloadInfo(json));
		Intent resume = nextService();
		assertEquals(paused.headerETag, resume.getStringExtra("intent_etag"));
		service.withIntent(resume).startCommand(0, 3);
		install();
		assertArrayEquals(Files.readAllBytes(xwalk.toPath()), Files.readAllBytes(saved.toPath()));
		// last_request_local holds the path of the file handed to the installer.
		assertEquals(saved.getPath(), userInfo().getString("last_request_local", ""));
		assertEquals("开始安装游戏", text(R.id.info_text_title));
	}
}
