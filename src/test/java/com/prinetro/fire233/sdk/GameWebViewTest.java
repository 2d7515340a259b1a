/*
 * Drives GameActivity under Robolectric the way a host app launches it, then checks what the game
 * view does. open() calls GameSDKAndroid.openGameView from a throwaway launcher activity, checks
 * that the started intent names GameActivity, and builds and sets up that activity from the
 * intent; page() then searches the decor view for the WebView. The tests check the loaded URL,
 * when the splash overlay is removed, the options-menu popup and back key, request interception
 * against the bundled asset manifest, and the title bar. brokenManifestOrMissingAsset swaps the
 * loaders' static singletons by reflection and restores them in a finally block.
 */
package com.prinetro.fire233.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinetro.fire233.R;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.plugin.GameExposedJsApi;
import com.prinetro.fire233.sdk.plugin.core.GamePluginEntry;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.ImageCacheLoader;
import com.prinetro.fire233.sdk.util.JavaScriptCacheLoader;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The game web view: GameActivity opened as
 * GameSDKAndroid.openGameView asks, the X5 view running over the system WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebViewTest {
    /**
     * The URL every test opens; it is compared with both the shadow's last loaded URL and the
     * view's getUrl().
     */
    private static final String GAME_URL = "http://game.sample-games.example/a/100/g/100/pt/1000";
    /**
     * Prefix for intercepted requests: a listed URL such as RES + "js/game.js" is answered from
     * the asset at "res/js/game.js", as listedAssetsServedFromAssets checks byte for byte.
     */
    private static final String RES = "http://game.sample-games.example/res/";

    /**
     * Robolectric's application; its shadow records the popups shown and the activities started,
     * which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * coreFlag and showTitle go straight to openGameView; setup() runs the activity through
     * create, start and resume, so by the time it returns the page load has already been issued.
     */
    private GameActivity open(int coreFlag, boolean showTitle) {
        // the launcher activity opens the game
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDKAndroid.openGameView(launcher, GAME_URL, coreFlag, showTitle);
        // The shadow hands back the intent openGameView started and removes it from its queue, so
        // one launcher yields exactly one intent here.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when there is
     * none; the loop condition checks for ViewGroup, so a leaf that is not a WebView ends the
     * search with null.
     */
    private static WebView page(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = page(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void openGame() throws Exception {
        GameActivity activity = open(GameConst.WEBVIEW_FLAG_X5, false);
        WebView page = page(activity.getWindow().getDecorView());
        assertEquals(GAME_URL, shadowOf(page).getLastLoadedUrl());

        // The splash image is appended to the parent of the main content view, so that parent's
        // last child shows whether the overlay is still up.
        ViewGroup root = (ViewGroup) activity.appView.getMainContentView().getParent();
        // Looper time brackets the removal: at 2400 ms the ImageView is still the last child, and
        // after 200 ms more (2600 ms in all) only the content remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, root.getChildCount());

        // The object the page sees as AppExt; getTicket answers by loading a javascript: URL from
        // the main looper, so the looper must idle before the URL is read.
        GameExposedJsApi appExt = (GameExposedJsApi) shadowOf(page).getJavascriptInterface("AppExt");
        appExt.getTicket();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the call is checked, because the ticket argument that follows is built
        // at run time.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:hdJsConn.setTicket('"));
        // a javascript: call runs in the page: it is no new page load
        assertEquals(GAME_URL, activity.appView.getUrl());

        // a registered service whose class can't be loaded is left out at start-up
        activity.appView.mPluginManager.addService(new GamePluginEntry("Gone", "com.prinetro.fire233.sdk.plugin.GameGonePlugin", true));
        // Start-up goes on past the entry whose class is not on the classpath instead of failing,
        // and getPlugin then returns null for its name.
        activity.appView.mPluginManager.startupPlugins();
        assertNull(activity.appView.mPluginManager.getPlugin("Gone"));
    }

    @Test
    public void menuRefreshAndBackKey() {
        GameActivity activity = open(GameConst.WEBVIEW_FLAG_X5, false);
        WebView page = page(activity.getWindow().getDecorView());

        // Two passes over the notification item: the first sees the first label, and the click
        // toggles the stored setting, so the second sees the other label. After two toggles the
        // setting is back where it started, hence the false at the end. Each click also dismisses
        // the popup.
        for (String label : new String[]{"关闭消息通知", "打开消息通知"}) {
            // With a null menu the activity shows its own popup window, which the shadow
            // application records as the latest popup.
            activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals(label, ((TextView) popup.findViewById(R.id.menu_item_close_noti_title)).getText().toString());
            popup.findViewById(R.id.menu_item_close_noti).performClick();
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        }
        assertFalse(CommonUtils.isUserCloseNotify(activity));

        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        // Refresh posts its work to the main looper; once idled, the page must show one cache
        // clear and exactly one reload.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_item_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // Back needs two history entries to step back; with them, the key moves the page to
        // GAME_URL and leaves the activity running.
        shadowOf(page).pushEntryToHistory(GAME_URL);
        shadowOf(page).pushEntryToHistory(GAME_URL + "/rank");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GAME_URL, page.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listedAssetsServedFromAssets() throws Exception {
        GameActivity activity = open(GameConst.WEBVIEW_FLAG_X5, false);
        WebView page = page(activity.getWindow().getDecorView());
        // The client the activity installed on the page; the test calls shouldInterceptRequest on
        // it directly with a synthetic request.
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The MIME type follows the extension (.js gives application/javascript, .png gives
        // image/png), and the body is the asset's bytes.
        WebResourceResponse js = client.shouldInterceptRequest(page, request(RES + "js/game.js"));
        assertEquals("application/javascript", js.getMimeType());
        assertArrayEquals(asset("res/js/game.js"), IOUtils.toByteArray(js.getData()));
        WebResourceResponse png = client.shouldInterceptRequest(page, request(RES + "images/logo.png"));
        assertEquals("image/png", png.getMimeType());
        assertArrayEquals(asset("res/images/logo.png"), IOUtils.toByteArray(png.getData()));
        // not in the manifest: left to the network
        assertNull(client.shouldInterceptRequest(page, request(RES + "js/other.js")));
    }

    @Test
    public void brokenManifestOrMissingAsset() throws Exception {
        GameActivity activity = open(GameConst.WEBVIEW_FLAG_X5, false);
        WebView page = page(activity.getWindow().getDecorView());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Both loaders keep a static mInstance; kept holds the originals so that the finally block
        // can put them back.
        Field js = JavaScriptCacheLoader.class.getDeclaredField("mInstance");
        Field image = ImageCacheLoader.class.getDeclaredField("mInstance");
        js.setAccessible(true);
        image.setAccessible(true);
        Object[] kept = {js.get(null), image.get(null)};
        try {
            // a manifest that breaks off inside its item: the item is not read, the file goes to the network
            js.set(null, loader(JavaScriptCacheLoader.class, "<resource><item url=\"" + RES + "js/game.js\""));
            image.set(null, loader(ImageCacheLoader.class, "<resource><item url=\"" + RES + "images/logo.png\""));
            // Interception returns null for both files, which shows the web client consults
            // whatever getInstance currently returns.
            assertFalse(JavaScriptCacheLoader.getInstance(app).shouldLoadFromCache(Uri.parse(RES + "js/game.js")));
            assertNull(client.shouldInterceptRequest(page, request(RES + "js/game.js")));
            assertNull(client.shouldInterceptRequest(page, request(RES + "images/logo.png")));
        } finally {
            // Restored even when an assertion above fails, so the truncated manifests never
            // outlive this test.
            js.set(null, kept[0]);
            image.set(null, kept[1]);
        }

        // The load reports on another thread; the latch is counted down only by onLoadingFailed,
        // and the test waits up to 5 s for an asset that doesn't exist.
        final CountDownLatch failed = new CountDownLatch(1);
        JavaScriptCacheLoader.getInstance(app).loadJSFileAsync("assets://res/js/missing.js",
                new JavaScriptCacheLoader.JSLoadingListener() {
                    public void onLoadingStarted(String uri) {}
                    public void onLoadingFailed(String uri) { failed.countDown(); }
                    public void onLoadingComplete(String uri, byte[] data) {}
                });
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void openGameViewOpensGameActivity() {
        // an xwalk flag still opens the X5 view: the only core this build creates
        GameActivity activity = open(GameConst.WEBVIEW_FLAG_XWALK, true);
        WebView page = page(activity.getWindow().getDecorView());
        assertEquals(GAME_URL, shadowOf(page).getLastLoadedUrl());

        // With showTitle true, the title bar is child 0 of the main content view; its child 0 is
        // the title text and child 1 the progress bar.
        LinearLayout titleBar = (LinearLayout) activity.appView.getMainContentView().getChildAt(0);
        assertTrue(titleBar.isShown());
        // onPageStarted sets the title to the page URL; progress 40 shows the bar at 40, and
        // progress 100 hides it.
        shadowOf(page).getWebViewClient().onPageStarted(page, GAME_URL, null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(GAME_URL, ((TextView) titleBar.getChildAt(0)).getText().toString());
        ProgressBar progress = (ProgressBar) titleBar.getChildAt(1);
        assertEquals(40, progress.getProgress());
        assertTrue(progress.isShown());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(progress.isShown());

        // a page opened for the system core gets the X5 view too
        GameBaseActivity base = Robolectric.buildActivity(GameBaseActivity.class).setup().get();
        base.loadUrl(GAME_URL, GameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW, false);
        assertEquals(GAME_URL, shadowOf(page(base.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** A loader that read the given manifest text instead of the bundled one. */
    private static Object loader(Class<?> type, String manifest) throws Exception {
        // Calls the private Context constructor with a null context, then invokes the private
        // getLoadedXmlValues on a pull parser reading the given text, so the loader holds only
        // what that text declares.
        Constructor<?> create = type.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        Object loader = create.newInstance((Context) null);
        Method parse = type.getDeclaredMethod("getLoadedXmlValues", XmlPullParser.class);
        parse.setAccessible(true);
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(manifest));
        parse.invoke(loader, parser);
        return loader;
    }

    /**
     * Reads the whole asset from the application's AssetManager; try-with-resources closes the
     * stream even if reading fails.
     */
    private byte[] asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return IOUtils.toByteArray(in);
        }
    }

    /**
     * Only getUrl carries data: a GET, not the main frame, no gesture or redirect, null headers,
     * so any interception decision here can rest only on the URL.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
