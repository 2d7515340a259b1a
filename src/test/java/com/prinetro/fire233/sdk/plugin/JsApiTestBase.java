/*
 * Sets up each plugin test: starts a PortalServer on a free port serving portalFiles, points the
 * JVM's http proxy properties at it, sets the SDK's app ids and micro-client info, and opens the
 * game view as a host app would. The activity, its WebView and the page's AppExt object are kept
 * in fields. The await helpers all poll the same way: idle the main looper, check, sleep 50 ms,
 * for up to 200 rounds (about 10 s), because answers arrive only after work on other threads posts
 * back. After each test the proxy properties are cleared and the server is stopped.
 */
package com.prinetro.fire233.sdk.plugin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prinetro.fire233.R;
import com.prinetro.fire233.sdk.GameActivity;
import com.prinetro.fire233.sdk.GameSDKAndroid;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * Opens the game view as GameSDKAndroid.openGameView does, with the portal stand-in as proxy, and
 * hands the tests the page's AppExt object and the javascript: answers loaded into the page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JsApiTestBase {
    /**
     * The URL the game view opens in every plugin test; GamePluginsTest reuses it in share and
     * shortcut arguments.
     */
    static final String GAME_URL = "http://game.sample-games.example/index.html";

    /**
     * A fresh folder for each test, deleted afterwards, so files copied into portalFiles never
     * carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected PortalServer portal;
    protected File portalFiles;
    protected GameActivity activity;
    protected WebView page;
    protected GameExposedJsApi appExt;

    @Before
    public void openGame() throws Exception {
        portalFiles = tmp.newFolder("portal");
        // Port 0 lets the server pick any free port, which is read back through port().
        portal = PortalServer.start(0, "1.0", portalFiles);
        // ProxySelector.getDefault(), used by the AndroidHttpClient route planner, reads these
        // properties, so SDK HTTP requests reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        GameSDKAndroid.initWX("wx-app-id", "wx-app-secret");
        GameSDKAndroid.initQQ("qq-app-id", "get_user_info");
        GameSDKAndroid.setMicroClientInfo("Game", "1.0", "1001", "2002", "x5", "2");
        GameSDKAndroid.setIcon(R.drawable.icon);
        app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag 2 and showTitle false go to openGameView; the intent it records is used at once
        // to build the activity.
        GameSDKAndroid.openGameView(caller, GAME_URL, 2, false);
        activity = Robolectric.buildActivity(GameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        page = findWebView(activity.getWindow().getDecorView());
        // Setup fails here if nothing was registered under "AppExt", before any test body runs.
        appExt = (GameExposedJsApi) shadowOf(page).getJavascriptInterface("AppExt");
        assertNotNull(appExt);
    }

    @After
    public void stopPortal() {
        // The properties are cleared before the server stops, so no later test inherits a proxy
        // that points at a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        portal.stop();
    }

    /** Idles the main looper until the page has loaded a javascript: URL holding text. */
    protected String awaitAnswer(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(page).getLastLoadedUrl();
            // Only the last loaded URL is examined, so an answer that a later load replaces before
            // a poll is never seen; clearAnswer relies on this.
            if (url != null && url.startsWith("javascript:") && url.contains(text)) {
                return url;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer with " + text + "; last load: " + shadowOf(page).getLastLoadedUrl());
    }

    /** The callback's single-quoted argument as the page reads it: JS string escapes undone, then JSON. */
    protected static JSONObject jsArgument(String call) throws JSONException {
        // Takes the text between "('" and the last "')" and turns each backslash pair into its
        // character: \n becomes a newline, \r a carriage return, and any other \c becomes c. For
        // example, {\"code\":\"-2\"} becomes {"code":"-2"}. quoteReplacement keeps a backslash or
        // $ in the replacement literal.
        Matcher escape = Pattern.compile("\\\\(.)").matcher(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')")));
        StringBuffer text = new StringBuffer();
        while (escape.find()) {
            String c = escape.group(1);
            escape.appendReplacement(text, Matcher.quoteReplacement(c.equals("n") ? "\n" : c.equals("r") ? "\r" : c));
        }
        return new JSONObject(escape.appendTail(text).toString());
    }

    /** Forgets the last answer, so the next await sees only new ones. */
    protected void clearAnswer() {
        // about:blank doesn't start with javascript:, so no await can match it.
        page.loadUrl("about:blank");
    }

    /**
     * Each started intent is removed from the shadow's queue, so two calls return two different
     * intents.
     */
    protected Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Returns the first logged line containing the text; nothing is consumed, so a later call can
     * match the same line again.
     */
    protected String awaitReport(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : portal.reports()) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report with " + text + " in " + portal.reports());
    }

    /** Creates the activity a WeChat answer intent names, as the WeChat app would open it. */
    protected Activity openEntry(Class<? extends Activity> entry, Intent answer) {
        // Points the answer intent at the given entry class; only create() runs, so the entry
        // activity's onCreate handles the answer.
        answer.setClassName(app, entry.getName());
        return Robolectric.buildActivity(entry, answer).create().get();
    }

    /**
     * The same depth-first search as in GameWebViewTest: the first WebView in child order, or
     * null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
