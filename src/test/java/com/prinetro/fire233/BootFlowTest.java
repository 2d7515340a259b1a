/*
 * Drives MainActivity's boot under Robolectric against the local portal that BootTestBase serves
 * through the HTTP proxy properties, then checks what the boot leaves behind: status titles, log
 * lines, the URL the game web view loads, static SDK fields and a signed report form. Each test
 * first marks privacy and permission as answered, so launch goes straight to boot. One test swaps
 * RxJava's IO scheduler for a TestScheduler to read the title before and after the background
 * work; resetHooks undoes that after every test.
 */
package com.prinetro.fire233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.adn.RewardVideo;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.Const;
import com.prinetro.fire233.sdk.util.MD5Helper;
import com.prinetro.fire233.sdk.util.MsaOaidUtils;
import com.prinetro.fire233.sdk.util.ThirdDataReport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class BootFlowTest extends BootTestBase {

	/**
	 * Runs after each test here, so an IO scheduler hook set by one test cannot reach the next,
	 * where background boot work would sit queued until triggered.
	 */
	@After
	public void resetHooks() {
		RxJavaHooks.reset();
	}

	/**
	 * Returns, in logging order, the messages ShadowLog captured under one tag, so tests can check
	 * for exact lines with contains.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void bootParsesConfigWithChannelAndChecksVersion() throws Exception {
		startPortal("1.0.0", 0);
		answeredBefore();
		// the packager's channel in the APK (read by HumeSDK) rewrites the ids and the index URL
		File apk = File.createTempFile("base", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The assertions below expect the three numbers in this archive comment, 140, 141 and
			// 9061222, to replace the ids and the a/100/g/100/pt/1000 path of INDEX_URL.
			zip.setComment("a140_g141_p9061222");
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.closeEntry();
		}
		// Points the app's own APK path at the temp archive, so the channel read during boot finds
		// this comment.
		app.getApplicationInfo().sourceDir = apk.getPath();
		TestScheduler io = new TestScheduler();
		// Every Schedulers.io() call now gets this TestScheduler, so IO work queues until
		// triggerActions is called.
		RxJavaHooks.setOnIOScheduler(s -> io);

		// Only create() is driven here, not setup(), so the title can be read before any queued
		// work has run.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		assertEquals("正在初始化", text(R.id.info_text_title));
		// Runs the queued IO work, which moves the title on to the version check and logs the
		// parsed ids.
		io.triggerActions();
		assertEquals("请求版本更新", text(R.id.info_text_title));
		assertTrue(logs("sss").contains("update:140 141 9061222"));
		// The rest of the lifecycle is driven only after the IO work has run.
		controller.start().postCreate(null).resume().visible();
		waitFor("game", () -> loadedUrl() != null);

		// The portal was started with version 1.0.0, and the check result logged reports no new
		// version, so the game opens instead of a download.
		assertTrue(logs("sss").stream().anyMatch(m -> m.contains("handleVersionCheckResult :VersionCheckData{is_new=0")));
		assertEquals("http://game.sample-games.example/a/140/g/141/pt/9061222", loadedUrl());
		assertEquals("140", ThirdDataReport.appId);
		assertEquals("9061222", GameSDKAndroid.gethGameMicroClientPtName());
		assertEquals("YOUR_WECHAT_APP_ID", GameSDKAndroid.gethGameWXAppKey());
		assertEquals("YOUR_QQ_APP_ID", GameSDKAndroid.gethGameQQAppId());
		assertEquals(R.drawable.icon, GameSDKAndroid.gethGameIconResId());
		assertEquals("YOUR_PANGLE_AD_UNIT_ID", RewardVideo.mAdUnitId);
	}

	@Test
	public void oaidInitAsksTheIdService() throws Exception {
		// as in a new process: the id service has not answered yet
		Field code = MsaOaidUtils.class.getDeclaredField("initSdkCode");
		code.setAccessible(true);
		code.setInt(null, 0);
		startPortal("1.0.0", 0);
		answeredBefore();
		launch();
		List<String> logs = logs("XDebugLog");
		assertTrue(logs.contains("mdidInitSdk"));
		// Under Robolectric the id service reports unsupported with empty ids, so getOaid yields
		// the empty string.
		assertTrue(logs.contains("oaid code: 1"));
		assertTrue(logs.contains("isSupported: false, islimited: false, oaid: , vaid: , aaid: "));
		assertEquals("", CommonUtils.getOaid(activity));
		// the ids go into the game web view's user agent
		waitFor("game", () -> loadedUrl() != null);
		assertTrue(webView(activity.getWindow().getDecorView()).getSettings().getUserAgentString()
				.contains(" OAID;oaid; VAID;vaid; AAID;aaid;"));
	}

	@Test
	public void appLogInitAndCpsInitReport() throws Exception {
		startPortal("1.0.0", 0);
		answeredBefore();
		launch();
		// The init and lifecycle lines are logged under the MainActivity tag.
		List<String> toutiao = logs("MainActivity");
		assertTrue(toutiao.contains("toutiao:init aid=150186 channel=100 uriConfig=0 enablePlay=true"));
		assertTrue(toutiao.contains("toutiao:onResume " + MainActivity.class.getName()));
		// launch() only drives the activity up to resume, so a pause and resume cycle is needed
		// before the onPause line exists.
		controller.pause().resume();
		assertTrue(logs("MainActivity").contains("toutiao:onPause " + MainActivity.class.getName()));

		// The report is sent in the background; the portal records each request as its path, a
		// space, then the form body.
		waitFor("cps report", () -> !portal.reports().isEmpty());
		String line = portal.reports().get(0);
		assertTrue(line.startsWith("/log/promotoStepLog "));
		Map<String, String> form = new HashMap<>();
		// Each pair is split on its first = only, so a value holding = stays whole; e.g. step=init
		// maps step to init after URL-decoding.
		for (String pair : line.substring(line.indexOf(' ') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		assertEquals("init", form.get("step"));
		assertEquals("100", form.get("appid"));
		assertEquals("150186", form.get("report_appid"));
		// sign is taken out first because the expected digest is the MD5 of all the other fields
		// with Const.secretHylog; left in, it would change the digest.
		String sign = form.remove("sign");
		assertEquals(MD5Helper.md5(form, Const.secretHylog), sign);
	}

	@Test
	public void unreachableVersionCheckStillOpensGame() throws Exception {
		startPortal("1.0.0", 0);
		// The proxy properties still point at the stopped port, so the version check cannot
		// connect; null keeps tearDown from stopping it again.
		portal.stop();
		portal = null;
		answeredBefore();
		launch();
		waitFor("game", () -> loadedUrl() != null);
		// With no check answer the boot still loads the default index URL, not one rewritten by a
		// channel.
		assertEquals(INDEX_URL, loadedUrl());
	}
}
