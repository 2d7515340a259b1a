/*
 * Runs the app from a command: serves a game package from a local portal, launches MainActivity,
 * then advances the main looper in 100 ms steps, printing each change on screen and answering
 * dialogs, permission requests and the start button from the taps list. say is the single printer:
 * it prints a label only when its text changes and resets the quiet timer, so the loop stops after
 * 8 s of looper time with nothing new, after 90 s in all, or once the activity finishes. Text
 * watchers call say from whatever thread changes the text, so say is synchronized.
 */
package com.prinetro.fire233;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinetro.fire233.download.DownloadService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * The start command (start.sh), not a test: starts the portal stand-in on loopback, launches
 * MainActivity under Robolectric and prints what the screen shows as it changes. Taps come from
 * -Dtaps: accept / decline (privacy dialog), deny (phone-state permission; allowed otherwise),
 * start (the start-game button once shown), update (the portal has a newer version).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Last text printed per label; a missing label counts as empty, so a label's first empty text
	 * prints nothing.
	 */
	private final Map<String, String> shown = new HashMap<>();
	/**
	 * Looper milliseconds since say last saw a change; the loop adds 100 per step and say sets it
	 * back to zero.
	 */
	private long quietMs;

	@Test
	public void run() throws Exception {
		// With no taps property the split yields one empty string, which matches none of the tap
		// words.
		List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").trim().split("\\s+")));
		Application app = RuntimeEnvironment.getApplication();
		String version = appVersion(app);
		String latest = taps.contains("update") ? version + ".1" : version;
		File files = Files.createTempDirectory("portal").toFile();
		File apk = new File(files, "game-" + latest + ".apk");
		try (RandomAccessFile out = new RandomAccessFile(apk, "rw")) {
			// 24 << 20 is 24 MiB, reached by setting the length without writing any bytes.
			out.setLength(24 << 20);
		}
		// deleteOnExit removes files in reverse order of registration, so the apk goes before its
		// directory, which must be empty to be deleted.
		files.deleteOnExit();
		apk.deleteOnExit();
		PortalServer portal = PortalServer.start(0, latest, files);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		say("portal", "stand-in on 127.0.0.1:" + portal.port() + ", app version " + version + ", latest " + latest);

		// setup() drives create through resume, so the boot starts here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// status texts change on background threads too: print every change as it happens
		watch("title", activity.findViewById(R.id.info_text_title));
		watch("message", activity.findViewById(R.id.info_text_message));
		TextView button = activity.findViewById(R.id.start_game);
		ServiceController<DownloadService> service = null;
		int reports = 0, startId = 0;
		for (long ms = 0; ms < 90_000 && quietMs < 8_000; ms += 100) {
			quietMs += 100;
			// The looper clock moves 100 ms, then 20 ms of real time passes for background
			// threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog is answered first; continue skips the rest so the next step sees
			// the screen after the tap.
			if (dialog != null && dialog.isShowing()) {
				say("dialog", texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString());
				// decline is tapped unless accept is listed; remove consumes one occurrence of the
				// tapped word.
				String tap = taps.contains("accept") ? "accept" : "decline";
				System.out.println("> tap " + tap);
				dialog.findViewById(tap.equals("accept") ? R.id.btn_enter : R.id.btn_exit).performClick();
				taps.remove(tap);
				continue;
			}
			say("button", button.isShown() ? button.getText().toString() : "");
			// remove returns true only while a start is left in the list, so each start taps the
			// button once.
			if (button.isShown() && taps.remove("start")) {
				System.out.println("> tap " + button.getText());
				button.performClick();
			}
			WebView web = find(activity.getWindow().getDecorView());
			String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
			// javascript: URLs are scripts run in the page rather than pages, so they are not
			// printed.
			if (url != null && !url.startsWith("javascript:")) {
				say("web view loads", url);
			}
			// Only the latest toast is read; say prints it once until its text changes.
			if (ShadowToast.shownToastCount() > 0) {
				say("toast", ShadowToast.getTextOfLatestToast());
			}
			// reports counts the portal reports already printed, so each prints once.
			for (; reports < portal.reports().size(); reports++) {
				say("portal report", portal.reports().get(reports));
			}
			ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
			// Each permission request is answered with every named permission granted, or all
			// denied when deny is listed.
			if (ask != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.intent.getAction())) {
				String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				say("permission request", String.join(", ", names));
				boolean allow = !taps.contains("deny");
				System.out.println("> tap " + (allow ? "allow" : "deny"));
				int[] results = new int[names.length];
				Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
			}
			Intent intent;
			// Robolectric only records started services; the first intent creates the service and
			// later ones are handed to the same instance with a rising start id.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				// the host runs the download service the app starts
				service = service == null ? Robolectric.buildService(DownloadService.class, intent).create()
						: service.withIntent(intent);
				service.startCommand(0, ++startId);
			}
			// Drains the remaining started activities; permission request intents are not printed
			// here.
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
					// Intents with an action print it with their data; others print their target
					// class and extras.
					say("starts", intent.getAction() != null ? intent.getAction() + " " + intent.getData()
							: intent.getComponent().getClassName() + " " + intent.getExtras());
				}
			}
			// Declining the privacy dialog finishes the activity, which ends the run.
			if (activity.isFinishing()) {
				say("activity", "finished");
				break;
			}
		}
		portal.stop();
	}

	private void watch(String what, TextView view) {
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A hidden view's text is reported as empty, so nothing prints until it is shown.
				say(what, view.isShown() ? s.toString() : "");
			}
		});
	}

	private synchronized void say(String what, String text) {
		if (!text.equals(shown.getOrDefault(what, ""))) {
			shown.put(what, text);
			quietMs = 0;
			if (!text.isEmpty()) {
				System.out.println(what + ": " + text);
			}
		}
	}

	/**
	 * Walks the tree depth-first, joining each shown TextView's text, buttons included, with a
	 * newline and two spaces.
	 */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown()) {
			out.append(out.length() > 0 ? "\n  " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Depth-first search for the first WebView under view, or null.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String appVersion(Application app) throws Exception {
		// Returns the appVersion attribute of the first content tag in the config XML, or the
		// empty string if there is none.
		XmlResourceParser parser = app.getResources().getXml(R.xml.config);
		for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlResourceParser.START_TAG && parser.getName().equals("content")) {
				return parser.getAttributeValue(null, "appVersion");
			}
		}
		return "";
	}
}
