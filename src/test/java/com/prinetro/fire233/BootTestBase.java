package com.prinetro.fire233;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinetro.fire233.privacy.AppUtil;
import com.prinetro.fire233.privacy.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

/** The portal stand-in on loopback as the app's proxy, MainActivity launched, bounded polls. */
public abstract class BootTestBase {
	protected static final String INDEX_URL = "http://game.sample-games.example/a/100/g/100/pt/1000";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected PortalServer portal;
	protected File files;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/** FileProvider keeps the roots of the first test's data dirs in a static cache. */
	@Before
	public void clearFileProviderRoots() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** latest: the portal's version; apkSize > 0 serves game-<latest>.apk of that size. */
	protected void startPortal(String latest, int apkSize) throws Exception {
		files = Files.createTempDirectory("portal").toFile();
		if (apkSize > 0) {
			makeFile(new File(files, "game-" + latest + ".apk"), apkSize);
		}
		portal = PortalServer.start(0, latest, files);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
	}

	protected static void makeFile(File file, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + i / 256);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** Privacy accepted and the permission asked before: launch goes straight to boot. */
	protected void answeredBefore() {
		SPUtil.put(app, "sp_privacy", true);
		SPUtil.put(app, "sp_version_code", AppUtil.getAppVersionCode(app));
		SPUtil.put(app, "sp_permission_flag", true);
	}

	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Idles the main looper (its clock 50 ms a step) until cond holds; fails after about 25 s. */
	protected static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; !cond.getAsBoolean(); i++) {
			if (i > 1000) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	protected static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The URL the game web view was last asked to load, null before it exists. */
	protected String loadedUrl() {
		WebView web = webView(activity.getWindow().getDecorView());
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (portal != null) {
			portal.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
