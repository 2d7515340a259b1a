/*
 * Stores game and page settings sent by the page under the Info service, and turns the page's
 * display setting into screen orientation changes. pluginInitialize registers the gameInfo and
 * pageInfo actions, and execute routes each to a setter that parses the raw JSON with Gson into a
 * field. A page setting of portrait or landscape schedules a handler message that, two seconds
 * later, requests that orientation and reloads only if the activity was in the opposite one. Other
 * components query the stored page info through onMessage, either asking whether the back button
 * is overridden or clearing it.
 */
package com.prinetro.fire233.sdk.plugin;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.ext.info.GameInfo;
import com.prinetro.fire233.sdk.plugin.ext.info.PageInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class GameInfoPlugin extends GamePlugin {

    /**
     * Message keys accepted by onMessage; any other key is passed to the base class.
     */
    public static final String ACTION_SHOULD_BACK_BUTTON = "shouldOverBackButton";
    public static final String ACTION_CLEAN_PAGE_INFO = "cleanPageInfo";

    /**
     * Values of PageInfo.display compared by setDisplayConfig; matching uses equals, so a null or
     * unlisted value changes nothing.
     */
    public static final String PAGE_CONFIG_DISPLAY_PORTRAIT = "0";
    public static final String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1";
    public static final String PAGE_CONFIG_DISPLAY_BOTH = "2";

    /**
     * Used as the what code of the delayed message; handleMessage ignores messages with any other
     * code.
     */
    private static final int RELOAD_WEBVIEW = 1;
    // 强制设置游戏进入竖屏
    private static final int FORCE_ORIENTATION_PORTRAIT = 0;
    // 强制设置游戏进入横屏
    private static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    // 允许游戏同时支持横屏竖屏
    private static final int FORCE_ORIENTATION_BOTH = 2;

    // 设置环境方向
    private static final int FORCE_SET_ORIENTATION = 1;

    /**
     * Last parsed settings, replaced by each pageInfo or gameInfo call and set to null by an empty
     * argument.
     */
    private PageInfo mCurrentPageInfo;
    private GameInfo mCurrentGameInfo;

    @Override
    public void pluginInitialize() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add("gameInfo");
        actions.add("pageInfo");
        GamePluginConfig.registerAction("Info", actions);
    }

    @Override
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // Both handled actions return true without sending any result through callbackContext.
        if (action.equals("pageInfo")) {
            setPageInfo(rawArgs);
        } else if (action.equals("gameInfo")) {
            setGameInfo(rawArgs);
        } else {
            return super.execute(action, rawArgs, callbackContext);
        }
        return true;
    }

    @Override
    public Object onMessage(String opt, Object data) {
        if (opt.equals(ACTION_SHOULD_BACK_BUTTON)) {
            return shouldOverBackButton();
        } else if (opt.equals(ACTION_CLEAN_PAGE_INFO)) {
            clearCurrentPageInfo();
            return null;
        } else {
            return super.onMessage(opt, data);
        }
    }

    /***
     * 通过Rawstring来解析PageInfo.
     *
     * @param rawString
     */
    private void setPageInfo(String rawString) {
        // An empty or null argument clears the stored page info without touching orientation or
        // cancelling a message already queued.
        if (TextUtils.isEmpty(rawString)) {
            mCurrentPageInfo = null;
            return;
        }
        Gson g = new Gson();
        // Gson returns null for the JSON literal null, which onPageInfoChanged treats like an
        // empty argument.
        PageInfo pi = g.fromJson(rawString, PageInfo.class);
        onPageInfoChanged(pi);
    }

    private void setGameInfo(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            mCurrentGameInfo = null;
            return;
        }
        Gson g = new Gson();
        mCurrentGameInfo = g.fromJson(rawString, GameInfo.class);
    }

    private void onPageInfoChanged(PageInfo newPageInfo) {
        if (newPageInfo == null) {
            mCurrentPageInfo = null;
            return;
        }
        // 处理显示的问题
        setDisplayConfig(newPageInfo.display);
        // The display setting is applied before the new info is stored, and the info is stored
        // even when display matches no known value.
        mCurrentPageInfo = newPageInfo;
    }

    private void setDisplayConfig(String display) {
        // arg2 defaults to 0, which means no reload; for the "both" value only arg1 is set, so no
        // reload happens. Any other value, or none, sends nothing.
        Message msg = Message.obtain(mInfoHandler, RELOAD_WEBVIEW);
        if (PAGE_CONFIG_DISPLAY_PORTRAIT.equals(display)) {
            msg.arg1 = FORCE_ORIENTATION_PORTRAIT;
            // Example: display 0 while the activity is landscape gives arg1 0 and arg2 1, so two
            // seconds later portrait is requested and the page reloads; if the activity is already
            // portrait, arg2 stays 0 and only the orientation is requested.
            if (mActivityInterface.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                msg.arg2 = FORCE_SET_ORIENTATION;
            }
        } else if (PAGE_CONFIG_DISPLAY_LANDSCAPE.equals(display)) {
            msg.arg1 = FORCE_ORIENTATION_LANDSCAPE;
            if (mActivityInterface.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                msg.arg2 = FORCE_SET_ORIENTATION;
            }
        } else if (PAGE_CONFIG_DISPLAY_BOTH.equals(display)) {
            msg.arg1 = FORCE_ORIENTATION_BOTH;
        } else {
            return;
        }
        // 延迟2秒后处理方向设置
        mInfoHandler.sendMessageDelayed(msg, 2 * 1000);
    }

    private PageInfo getCurrentPageInfo() {
        return mCurrentPageInfo;
    }

    private GameInfo getCurrentGameInfo() {
        return mCurrentGameInfo;
    }

    private void clearCurrentPageInfo() {
        mCurrentPageInfo = null;
    }

    /**
     * With no page info stored, the back button is not overridden.
     */
    private boolean shouldOverBackButton() {
        if (mCurrentPageInfo == null) {
            return false;
        }
        return mCurrentPageInfo.overBackButton;
    }

    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs the
     * plugin and handles messages there; several pageInfo calls within two seconds each queue a
     * message, and these are handled in order.
     */
    private Handler mInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RELOAD_WEBVIEW) {
                if (msg.arg1 == FORCE_ORIENTATION_LANDSCAPE) {
                    mActivityInterface.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (msg.arg1 == FORCE_ORIENTATION_PORTRAIT) {
                    mActivityInterface.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (msg.arg1 == FORCE_ORIENTATION_BOTH) {

                }
                // The reload runs after the orientation request, and only when setDisplayConfig
                // found the activity in the opposite orientation.
                if (msg.arg2 == FORCE_SET_ORIENTATION) {
                    mActivityInterface.onReload();
                }

            }
        }
    };

}
