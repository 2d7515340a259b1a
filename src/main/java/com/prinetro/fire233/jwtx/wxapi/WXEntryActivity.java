/*
 * Receives WeChat SDK callbacks for login and message sharing. onCreate and onNewIntent hand the
 * incoming intent to the IWXAPI, which calls back onReq or onResp on this activity. onResp
 * forwards auth and sent-message results to GameSDKAndroid and then closes the activity.
 */
package com.prinetro.fire233.jwtx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinetro.fire233.sdk.GameSDKAndroid;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate only when the launch intent is non-null, and reused by onNewIntent.
	 */
	private IWXAPI mWXAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if (intent != null) {
			if (mWXAPI == null) {
				mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			}

			mWXAPI.handleIntent(intent, this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls return this one.
		setIntent(intent);
		mWXAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// 1: 授权登录, 2: 发送消息
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// The auth handler gets the application context, while the sent-message handler gets
			// the activity itself.
			GameSDKAndroid.onHandleAuthResponse(getApplicationContext(), resp);
			finish();
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			GameSDKAndroid.onHandleSentMessageResponse(this, resp);
            finish();
        }
	}

}
