/*
 * Each test calls one group of AppExt methods on the game view set up by JsApiTestBase, then waits
 * for the effect. That effect is a javascript: answer loaded into the page, an activity or service
 * intent, a report line logged by the PortalServer, or a pinned shortcut. Login, share and pay
 * flows that start another app are finished by taking the started intent and building the named
 * entry activity from it through openEntry. Between calls within one test, clearAnswer loads
 * about:blank so that a later await cannot match the earlier answer.
 */
package com.prinetro.fire233.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.view.KeyEvent;

import com.prinetro.fire233.R;
import com.prinetro.fire233.utils.SharedPreferencesHelper;
import com.prinetro.fire233.ymxd.wxapi.WXEntryActivity;
import com.prinetro.fire233.ymxd.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import portal.PortalServer;

/**
 * One test per JavaScript service, each through AppExt on the game
 * view.
 */
public class GamePluginsTest extends JsApiTestBase {

    /**
     * The activity turns menu, volume and back key-downs into hdJsConn calls loaded into the page,
     * which the tests then await.
     */
    private void key(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void appService() throws Exception {
        // checkInterface returns JSON whose keys are service names and whose arrays list each
        // service's method names.
        JSONObject services = new JSONObject(appExt.checkInterface());
        assertTrue(services.getJSONArray("App").toString().contains("\"screenshot\""));
        assertTrue(services.getJSONArray("Pay").toString().contains("\"showPayView\""));

        // goToUrl loads through the main looper, so the looper is idled before the loaded URL is
        // read.
        appExt.goToUrl("http://game.sample-games.example/next.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://game.sample-games.example/next.html", shadowOf(page).getLastLoadedUrl());

        appExt.screenshot();
        String shot = awaitAnswer("hdJsConn.screenshotCallback('");
        // The path is the text between "('" and the last "')": for example,
        // "javascript:hdJsConn.screenshotCallback('/d/a.png')" gives "/d/a.png", which must be a
        // non-empty file.
        String path = shot.substring(shot.indexOf("('") + 2, shot.lastIndexOf("')"));
        assertTrue(path.endsWith(".png") && new File(path).length() > 0);

        key(KeyEvent.KEYCODE_MENU);
        assertEquals("javascript:hdJsConn.menuButton()", awaitAnswer("menuButton"));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("javascript:hdJsConn.volumeButton('down')", awaitAnswer("volumeButton"));

        // channelDataSend reaches the portal as a promotoStepLog report line carrying
        // step=channelDataSend.
        appExt.channelDataSend("{\"role\":\"r1\"}");
        assertTrue(awaitReport("step=channelDataSend").startsWith("/log/promotoStepLog "));

        // backToApp finishes the activity, but only once the main looper has run.
        appExt.backToApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoPageConfig() throws Exception {
        // pageConfig with display "1" requests landscape within 3 s of looper time, and
        // overBackButton true sends the back key to the page as hdJsConn.backButton() instead of
        // leaving.
        appExt.gameInfo("{\"gameId\":1001,\"gameName\":\"Game\"}");
        appExt.pageConfig("{\"display\":\"1\",\"overBackButton\":true}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        key(KeyEvent.KEYCODE_BACK);
        assertEquals("javascript:hdJsConn.backButton()", awaitAnswer("backButton"));
    }

    @Test
    public void loginAndTicket() throws Exception {
        // Login answers code "-1" when no login completes; the ticket answers code "0" with data
        // as the string "{}".
        appExt.showLoginView();
        assertTrue(awaitAnswer("hdJsConn.loginCallback('").contains("\"code\":\"-1\""));
        appExt.getTicket();
        String ticket = awaitAnswer("hdJsConn.setTicket('");
        assertTrue(ticket.contains("\"code\":\"0\"") && ticket.contains("\"data\":\"{}\""));
    }

    @Test
    public void ssoLogin() throws Exception {
        // The WEIXIN login starts an activity, and its intent, fed to the entry activity, produces
        // an answer carrying the platform and an accesstoken.
        appExt.showSSOLoginView("WEIXIN");
        openEntry(WXEntryActivity.class, awaitStartedActivity());
        String wx = awaitAnswer("hdJsConn.ssoLoginCallback('");
        assertTrue(wx.contains("\"platform\":\"WEIXIN\"") && wx.contains("\"accesstoken\":\""));

        clearAnswer();
        // QQ_APP answers without any entry activity being opened.
        appExt.showSSOLoginView("QQ_APP");
        assertTrue(awaitAnswer("hdJsConn.ssoLoginCallback('").contains("\"platform\":\"QQ_APP\""));

        clearAnswer();
        appExt.showSSOLoginViewWithExt("WEIXIN", "{\"id\":\"wx-ext-id\",\"key\":\"wx-ext-key\"}");
        Intent extAnswer = awaitStartedActivity();
        openEntry(WXEntryActivity.class, extAnswer);
        // the portal stand-in derives the openid from the app id the code is exchanged with
        String openid = "o" + PortalServer.hash("openid:wx-ext-id" + extAnswer.getStringExtra("wxapi_auth_code")).substring(0, 27);
        // The uid matches only if the exchange used the id from the ext JSON and not the one given
        // to initWX in setup.
        assertTrue(awaitAnswer("hdJsConn.ssoLoginCallback('").contains("\"uid\":\"" + openid + "\""));
    }

    @Test
    public void tokenExchangeFailureAnswersFail() throws Exception {
        appExt.showSSOLoginView("WEIXIN");
        Intent answer = awaitStartedActivity();
        // The server stops after the login request has started but before the answer is processed,
        // so the token exchange fails and the callback carries a numeric -2, not a quoted string.
        portal.stop();
        openEntry(WXEntryActivity.class, answer);
        assertTrue(awaitAnswer("hdJsConn.ssoLoginCallback('").contains("\"code\":-2"));
    }

    @Test
    public void share() throws Exception {
        // The icon file is copied into the portal's files so that img_url is served through the
        // proxy; the wxtl share then starts the WX entry activity.
        Files.copy(Paths.get("src/main/res/drawable/icon.png"), portalFiles.toPath().resolve("icon.png"));
        appExt.showShareView("{\"type\":\"wxtl\",\"title\":\"T\",\"message\":\"M\",\"url\":\"" + GAME_URL
                + "\",\"img_url\":\"http://api.sample-games.example/files/icon.png\"}");
        Intent wx = awaitStartedActivity();
        assertTrue(wx.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        openEntry(WXEntryActivity.class, wx);
        assertTrue(awaitAnswer("hdJsConn.shareCallback('").contains("\"code\":\"0\""));

        clearAnswer();
        appExt.showShareView("{\"type\":\"qq\",\"title\":\"T\",\"url\":\"" + GAME_URL + "\"}");
        assertTrue(awaitAnswer("hdJsConn.shareCallback('").contains("\"code\":\"0\""));

        // share data that can't be read answers with an error
        clearAnswer();
        // A share argument that isn't JSON answers code "-2".
        appExt.showShareView("share me");
        assertTrue(awaitAnswer("hdJsConn.shareCallback('").contains("\"code\":\"-2\""));
    }

    @Test
    public void shareTypeNoHandlerTakesIsIgnored() throws Exception {
        clearAnswer();
        appExt.showShareView("{\"type\":\"weibo\",\"title\":\"T\",\"url\":\"" + GAME_URL + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A weibo share starts nothing and sends no answer, so the last load stays the about:blank
        // from clearAnswer.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pay() throws Exception {
        // The two pay channels are listed in this order.
        assertEquals("[\"pay_weixin_sdk\",\"alipay_sdk\"]", appExt.checkPay());

        appExt.showPayView("{\"partnerid\":\"p1\",\"prepayid\":\"wx1\",\"noncestr\":\"n1\",\"timestamp\":1500000000,\"sign\":\"s1\"}",
                "pay_weixin_sdk");
        openEntry(WXPayEntryActivity.class, awaitStartedActivity());
        // With the entry intent left as started, the pay answer carries code "-1".
        assertTrue(awaitAnswer("hdJsConn.payCallback('").contains("\"code\":\"-1\""));

        clearAnswer();
        appExt.showPayView("app_id=1&biz_content=order1&sign=s1", "alipay_sdk");
        String ali = awaitAnswer("hdJsConn.payCallback('");
        // The alipay order string answers code "-1" along with the fixed message text checked
        // here.
        assertTrue(ali.contains("\"code\":\"-1\"") && ali.contains("支付取消"));

        // WeChat answers a general error; its message reaches the page whole
        clearAnswer();
        appExt.showPayView("{\"partnerid\":\"p1\",\"prepayid\":\"wx2\",\"noncestr\":\"n2\",\"timestamp\":1500000001,\"sign\":\"s2\"}",
                "pay_weixin_sdk");
        // The error extras hold a message with quotes; after jsArgument undoes the string escapes,
        // the code is "-2" and the data equals that message exactly.
        openEntry(WXPayEntryActivity.class, awaitStartedActivity()
                .putExtra("wxapi_err_code", -1).putExtra("wxapi_err_str", "sign \"s2\" isn't valid"));
        JSONObject failed = jsArgument(awaitAnswer("hdJsConn.payCallback('"));
        assertEquals("-2", failed.getString("code"));
        assertEquals("sign \"s2\" isn't valid", failed.getString("data"));
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round, because
     * the icon download runs off the main thread and the pin is posted back.
     */
    private ShortcutInfo awaitPinned(String id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                if (info.getId().equals(id)) {
                    return info;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no shortcut " + id);
    }

    @Test
    public void shortCut() throws Exception {
        Files.copy(Paths.get("src/main/res/drawable/load_page.png"), portalFiles.toPath().resolve("logo.png"));
        appExt.createShortCut("Game", GAME_URL, "http://api.sample-games.example/files/logo.png");
        // Shortcut ids are the URL: the pinned entry has the given label, the URL as its intent
        // data, and the downloaded image as a bitmap icon 64 px high.
        ShortcutInfo pinned = awaitPinned(GAME_URL);
        assertEquals("Game", pinned.getShortLabel().toString());
        assertEquals(GAME_URL, pinned.getIntent().getDataString());
        assertEquals(Icon.TYPE_BITMAP, pinned.getIcon().getType());
        assertEquals(64, pinned.getIcon().getBitmap().getHeight());

        // an empty name pins nothing and leaves the main looper running
        appExt.createShortCut("", GAME_URL + "?noname", "");
        appExt.createShortCut("Rank", GAME_URL + "?rank", "http://api.sample-games.example/files/none.png");
        // none.png is not among the portal files, so the shortcut falls back to the
        // R.drawable.icon resource.
        assertEquals(R.drawable.icon, awaitPinned(GAME_URL + "?rank").getIcon().getResId());
        // The empty-name shortcut is checked for only after the ?rank one has appeared.
        for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            assertNotEquals(GAME_URL + "?noname", info.getId());
        }
    }

    @Test
    public void microClient() throws Exception {
        // Device info and the installed-app list are reported on start-up, without any AppExt
        // call.
        assertTrue(awaitReport("/report/deviceInfo ").contains("info="));
        assertTrue(awaitReport("/report/installedApps ").contains("list="));

        // mc_name echoes the "Game" passed to setMicroClientInfo in setup.
        assertEquals("Game", new JSONObject(appExt.getMicroClientInfo()).getString("mc_name"));
        assertTrue(new JSONObject(appExt.getDeviceInfo()).has("brand"));
        assertTrue(appExt.getInstalledApp().contains(app.getPackageName()));
        assertEquals("", appExt.getUmengToken());
        assertFalse(appExt.isSupportForceLogin());
        appExt.isMicroClientXWalkCore();
        // The answer comes through a callback URL carrying 'false', not through a return value.
        awaitAnswer("hdJsConn.isMicroClientXWalkCoreCallback('false')");

        String apkUrl = "http://api.sample-games.example/files/game-2.0.apk";
        appExt.onUpdateMicroClient("{\"mcVersion\":\"2.0\",\"mcUrl\":\"" + apkUrl + "\",\"isForce\":true}");
        // onUpdateMicroClient starts a download service whose extras give the URL, a directory
        // path and a file name.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(apkUrl, download.getStringExtra("intent_url"));
        // what DownloadService leaves once the file is complete
        File apk = new File(download.getStringExtra("intent_path") + download.getStringExtra("intent_name"));
        // A one-byte file plus the value 1 stored under the file name in the user-info
        // preferences; with both in place, onInstallMicroClient starts an intent with the APK MIME
        // type.
        Files.write(apk.toPath(), new byte[]{1});
        SharedPreferencesHelper.getSharedPreferences(app, SharedPreferencesHelper.getUserInfoPreName(),
                Context.MODE_PRIVATE).edit().putInt(apk.getName(), 1).commit();
        appExt.onInstallMicroClient();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // Clearing the cache with true also reloads, seen as one clear and exactly one reload once
        // the looper idles.
        appExt.onClearMicroClientCache(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void cpsPromoto() throws Exception {
        appExt.cpsPromotoVideoExpose();
        appExt.cpsPromotoVideoExpose("ad-1");
        appExt.cpsPromotoGcInit("{\"server\":\"s1\"}");
        appExt.cpsPromotoSetUser("u1", "o1");
        // awaitReport scans every logged line, so the order of the four calls doesn't matter; the
        // line holding data=ad-1 must also carry step=videoExpose.
        awaitReport("step=videoExpose");
        assertTrue(awaitReport("data=ad-1").contains("step=videoExpose"));
        awaitReport("step=gcInit");
        assertTrue(awaitReport("step=setUser").contains("u1"));
    }

    @Test
    public void jwtxResultActivities() throws Exception {
        appExt.showSSOLoginView("WEIXIN");
        // The jwtx entry activity finishes itself after handling the login answer, which still
        // reaches the page.
        assertTrue(openEntry(com.prinetro.fire233.jwtx.wxapi.WXEntryActivity.class, awaitStartedActivity()).isFinishing());
        assertTrue(awaitAnswer("hdJsConn.ssoLoginCallback('").contains("\"platform\":\"WEIXIN\""));

        appExt.showShareView("{\"type\":\"wx\",\"title\":\"T\",\"url\":\"" + GAME_URL + "\"}");
        openEntry(com.prinetro.fire233.jwtx.wxapi.WXEntryActivity.class, awaitStartedActivity());
        assertTrue(awaitAnswer("hdJsConn.shareCallback('").contains("\"code\":\"0\""));

        appExt.showPayView("{\"partnerid\":\"p1\",\"prepayid\":\"wx1\",\"noncestr\":\"n1\",\"timestamp\":1,\"sign\":\"s1\"}",
                "pay_weixin_sdk");
        openEntry(com.prinetro.fire233.jwtx.wxapi.WXPayEntryActivity.class, awaitStartedActivity());
        assertTrue(awaitAnswer("hdJsConn.payCallback('").contains("\"code\":\"-1\""));
    }
}
