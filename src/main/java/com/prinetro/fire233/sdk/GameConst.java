/*
 * Holds the SDK's shared constants: its version string, intent action and scheme, the callback
 * channel names with their result codes, and the web view core flags.
 */
package com.prinetro.fire233.sdk;

/**
 * Each callback channel has its own hex block of 0x100: success ends in 00, fail in 01 and cancel
 * in 02. For example, login uses 0x100 to 0x102, which is 256 to 258, and share uses 0x300 to
 * 0x302.
 */
public class GameConst {
	public static final String HGAME_SDK_VERSION = "1";
	public static final String INTENT_ACTION_START_GAME = "com.prinetro.fire233.sdk.START_GAME";
	public static final String INTENT_DATA_SCHEME = "hgame";

	// 支付平台回调代码
	public static final String PAY_CALL_BACK = "pay";
	// 支付成功回调码
	public static final int PAY_CALLBACK_SUCCESS = 0x200;
	// 支付失败回调码
	public static final int PAY_CALLBACK_FAIL = 0x201;
	// 支付取消回调码
	public static final int PAY_CALLBACK_CANCEL = 0x202;

	// 登录平台回调代码
	public static final String LOGIN_CALL_BACK = "login";
	// 登录成功回调码
	public static final int LOGIN_CALLBACK_SUCCESS = 0x100;
	// 登录失败回调码
	public static final int LOGIN_CALLBACK_FAIL = 0x101;
	// 登录取消回调码
	public static final int LOGIN_CALLBACK_CANCEL = 0x102;

	// 票据回调代码
	public static final String TICKET_CALL_BACK = "ticket";
	// 查询票据成功回调码
	public static final int TICKET_CALLBACK_SUCCESS = 0x400;
	// 查询票据失败回调码
	public static final int TICKET_CALLBACK_FAIL = 0x401;
	// 查询票据取消回调码
	public static final int TICKET_CALLBACK_CANCEL = 0x402;

	// 分享回调代码
	public static final String SHARE_CALL_BACK = "share";
	// 分享成功回调码
	public static final int SHARE_CALLBACK_SUCCESS = 0x300;
	// 分享失败回调码
	public static final int SHARE_CALLBACK_FAIL = 0x301;
	// 分享取消回调码
	public static final int SHARE_CALLBACK_CANCEL = 0x302;

	/**
	 * The SSO login codes follow the same pattern in the 0x500 block (1280 to 1282).
	 */
	public static final int SSO_LOGIN_CALLBACK_SUCCESS = 0x500;
	public static final int SSO_LOGIN_CALLBACK_FAIL = 0x501;
	public static final int SSO_LOGIN_CALLBACK_CANCEL = 0x502;

	// WebView内核，使用原系统webview内核
	public static final int WEBVIEW_FLAG_NORMAL = 0;
	// WebView内核，使用XWalk内核
	public static final int WEBVIEW_FLAG_XWALK = 1;
	// WebView内核，使用腾讯TBS内核
	public static final int WEBVIEW_FLAG_X5 = 2;

	// 内核需要设置的内核类型
	public static final String HGAME_CORE_TYPE = "xwalk";
}
