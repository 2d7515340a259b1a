/*
 * Receives WeChat SDK callbacks for login and message sharing: the launching intent goes to the
 * API handle, which calls back onResp, where auth and send-message results are handed to
 * GameSDKAndroid and the activity closes.
 */
package com.prinetro.fire233.ymxd.wxapi;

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

	private IWXAPI mWXAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent nowIntent = getIntent();
		if (nowIntent != null) {
			if (mWXAPI == null) {
				mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			}
			mWXAPI.handleIntent(nowIntent, this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Uses the handle made in onCreate; a later result sent to this running activity arrives
		// here instead of in onCreate.
		mWXAPI.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Auth results get the application context, share results get the activity itself; any
		// other response type leaves the activity open.
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){//COMMAND_SENDAUTH
			GameSDKAndroid.onHandleAuthResponse(getApplicationContext(), resp);
			finish();
		}else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
			GameSDKAndroid.onHandleSentMessageResponse(this, resp);
			finish();
		}
	}

}
