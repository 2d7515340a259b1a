/*
 * Receives WeChat payment callbacks through the same handleIntent path as the login entry
 * activity. onResp forwards only pay responses to GameSDKAndroid and then closes the activity.
 */
package com.prinetro.fire233.jwtx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinetro.fire233.sdk.GameSDKAndroid;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created once in onCreate, and only when the launch intent is non-null.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if (intent != null) {
			if (api == null) {
				api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			}

			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
        // Logs every response before the type filter is applied.
        Log.d("onResp", "BaseResp:" + resp.toString());
		// 5: 微信支付
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			GameSDKAndroid.onHandlePayMessageResponse(this, resp);
			finish();
		}
	}
}
