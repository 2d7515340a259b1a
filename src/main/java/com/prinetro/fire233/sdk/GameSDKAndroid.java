/*
 * Static registry for the SDK: the host app stores app keys, third-party credentials, micro-client
 * details and an icon through its init and set methods, and plugins read them back through the
 * getters. It also keeps the registered GameInterface, so plugin results posted through
 * onPostResult reach the running game activity, and it builds the intent that launches
 * GameActivity. All state is static and unsynchronized and stays null or zero until set. Each init
 * call must run before the feature that reads its values.
 */
package com.prinetro.fire233.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.WxSSOLoginHandler;
import com.prinetro.fire233.sdk.plugin.ext.pay.WxPayHandler;
import com.prinetro.fire233.sdk.plugin.ext.share.WxShareHandler;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.Const;

/**
 * Game SDK 的主要功能管理
 */
public class GameSDKAndroid {
	/**
	 * Every credential field stays null, and the icon id stays 0, until the matching init or set
	 * method runs; later calls overwrite earlier ones.
	 */
	private static String hGameAppKey;
	private static String hGameWXAppKey;
	private static String hGameWXAppSecret;
	private static String hGameMicroClientName;
	private static String hGameMicroClientVersion;
	private static String hGameMicroClientGameId;
	private static String hGameMicroClientAppId;
	private static String hGameMicroClientCoreType;
	private static String hGameMicroClientOpenType;
	private static String hGameMicroClientPtName;
	
	private static String hGameWeiboAppKey;
	private static String hGameWeiboCallbackUrl;
	private static String hGameWeiboScope;
	
	private static String hGameQQAppId;
	private static String hGameQQScope;
	
	private static int hGameIconResId;
	
	public static void init(String hGameAppKey) {
		GameSDKAndroid.hGameAppKey = hGameAppKey;
	}
	
	/**
	 * Only the most recently registered interface gets results; GameBaseActivity registers itself
	 * in onCreate.
	 */
	private static GameInterface mInterface;
	
	public static void initWithHGameActivity(GameInterface hGameActivity) {
		GameSDKAndroid.mInterface = hGameActivity;
	}
	
	/**
	 * Results posted while no interface is registered are silently dropped.
	 */
	public static void onPostResult(String cmd, GamePluginResult result) {
		if (mInterface != null) {
			mInterface.onPostResult(cmd, result);
		}
	}
	
	/**
	 * 所有与微信相关的操作之前必须先注册下面两个值
	 * 不使用微信功能可以不注册
	 * 
	 * @param hGameWXAppKey
	 * @param hGameWXAppSecret
	 */
	public static void initWX(String hGameWXAppKey, String hGameWXAppSecret) {
		GameSDKAndroid.hGameWXAppKey = hGameWXAppKey;
		GameSDKAndroid.hGameWXAppSecret = hGameWXAppSecret;
	}
	

	/**
	 * 所有与weibo相关的操作之前必须先注册下面三个值
	 * 不使用weibo功能可以不注册
	 * @param appKey
	 * @param callbackUrl
	 * @param scope
	 */
	public static void initWeibo(String appKey, String callbackUrl, String scope) {
		GameSDKAndroid.hGameWeiboAppKey = appKey;
		GameSDKAndroid.hGameWeiboCallbackUrl = callbackUrl;
		GameSDKAndroid.hGameWeiboScope = scope;
	}

	/**
	 * 所有与QQ相关的操作之前必须先注册下面两个值
	 * 不使用QQ功能可以不注册
	 * 
	 * @param appId
	 * @param scope
	 */
	public static void initQQ(String appId, String scope) {
		GameSDKAndroid.hGameQQAppId = appId;
		GameSDKAndroid.hGameQQScope = scope;
	}
	
	/**
	 * 所有与应用宝相关的操作之前必须先注册下面6个值
	 * 不使用应用宝功能可以不注册
	 * 
	 * @param hGameMicroClientName
	 * @param hGameMicroClientVersion
	 * @param hGameMicroClientGameId
	 * @param hGameMicroClientAppId
	 * @param hGameMicroClientCoreType
	 * @param hGameMicroClientOpenType
	 */
	public static void setMicroClientInfo(String hGameMicroClientName,
			String hGameMicroClientVersion, String hGameMicroClientGameId,
			String hGameMicroClientAppId, String hGameMicroClientCoreType, String hGameMicroClientOpenType) {
		GameSDKAndroid.hGameMicroClientName = hGameMicroClientName;
		GameSDKAndroid.hGameMicroClientVersion = hGameMicroClientVersion;
		GameSDKAndroid.hGameMicroClientGameId = hGameMicroClientGameId;
		GameSDKAndroid.hGameMicroClientAppId = hGameMicroClientAppId;
		GameSDKAndroid.hGameMicroClientCoreType = hGameMicroClientCoreType;
		GameSDKAndroid.hGameMicroClientOpenType = hGameMicroClientOpenType;
	}
	
	public static void setMicroClientPtName(String hGameMicroClientPtName) {
		GameSDKAndroid.hGameMicroClientPtName = hGameMicroClientPtName;
	}
	
	/**
	 * Stores a resource id; 0 means no icon was set.
	 */
	public static void setIcon(int iconResId) {
		hGameIconResId = iconResId;
	}

	public static String gethGameMicroClientName() {
		return hGameMicroClientName;
	}
	
	public static String gethGameMicroClientVersion() {
		return hGameMicroClientVersion;
	}
	
	public static String gethGameMicroClientGameId() {
		return hGameMicroClientGameId;
	}
	
	public static String gethGameMicroClientAppId() {
		return hGameMicroClientAppId;
	}
	
	public static String gethGameWXAppKey() {
		return hGameWXAppKey;
	}
	
	public static String gethGameWXAppSecret() {
		return hGameWXAppSecret;
	}
	
	/**
	 * Defaults lazily to the xwalk core type and stores it, so every later call returns the same
	 * value until setMicroClientInfo replaces it.
	 */
	public static String gethGameMicroClientCoreType() {
		if (hGameMicroClientCoreType == null) {
			hGameMicroClientCoreType = Const.MC_CORE_TYPE_XWALK;
		}
		return hGameMicroClientCoreType;
	}
	
	public static String gethGameMicroClientPtName() {
		// Callers get an empty string instead of null when no platform name was set.
		return TextUtils.isEmpty(hGameMicroClientPtName) ? "" : hGameMicroClientPtName;
	}
	
	public static String gethGameWeiboAppKey() {
		return hGameWeiboAppKey;
	}
	
	public static String gethGameWeiboCallbackUrl() {
		return hGameWeiboCallbackUrl;
	}
	
	public static String gethGameWeiboScope() {
		return hGameWeiboScope;
	}
	
	public static String gethGameQQAppId() {
		return hGameQQAppId;
	}
	
	public static String gethGameQQScope() {
		return hGameQQScope;
	}

	public static int gethGameIconResId() {
		return hGameIconResId;
	}

	public static String gethGameMicroClientOpenType() {
		return hGameMicroClientOpenType;
	}

	/**
	 *
	 * @param context
	 * @param url 项目地址
     */
	public static void openGameView(Context context, String url) {
		// The flag defaults to WEBVIEW_FLAG_NORMAL (0) and showTitle defaults to false.
		openGameView(context, url, GameConst.WEBVIEW_FLAG_NORMAL);
	}

	/**
	 *
	 * @param context
	 * @param url 项目地址
	 * @param flag 内核类型
     */
	public static void openGameView(Context context, String url, int flag) {
		openGameView(context, url, flag, false);
	}

	/**
	 *
	 * @param context
	 * @param url 项目地址
	 * @param flag 内核类型
	 * @param showTitle
	 */
	public static void openGameView(Context context, String url, int flag, boolean showTitle) {
		// The URL goes through CommonUtils.getRealUrl before it is stored, along with the core
		// flag and title setting, as intent extras. The intent carries no FLAG_ACTIVITY_NEW_TASK,
		// so callers should pass an Activity context.
		Intent intent = new Intent(context, GameActivity.class);
		intent.putExtra(" extra_url", CommonUtils.getRealUrl(context, url));
		intent.putExtra("extra_core_type", flag);
		intent.putExtra("extra_show_title", showTitle);
		context.startActivity(intent);
	}

	/**
	 * A new handler is built for every response and discarded after handling; the three WeChat
	 * response routes share this pattern.
	 */
	public static void onHandleAuthResponse(Context context, BaseResp resp) {
		WxSSOLoginHandler handler = new WxSSOLoginHandler(context);
		handler.onHandleAuthResponse(resp);
	}

	public static void onHandleSentMessageResponse(Context context, BaseResp resp) {
		WxShareHandler handler = new WxShareHandler(context);
		handler.onHandleShareResponse(resp);
	}
	
	public static void onHandlePayMessageResponse(Context context, BaseResp resp) {
        WxPayHandler handler = new WxPayHandler(context);
		handler.onHandlePayResponse(resp);
	}
}
