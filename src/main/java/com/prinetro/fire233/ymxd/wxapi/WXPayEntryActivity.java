/*
 * Receives WeChat Pay results: onCreate passes the launching intent to the API handle, which calls
 * back onResp, and pay responses are handed to GameSDKAndroid before the activity closes.
 */
package com.prinetro.fire233.ymxd.wxapi;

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
	
	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent nowIntent = getIntent();
        if(nowIntent != null){
        	if(api == null){
        		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        	}
        	api.handleIntent(nowIntent, this);
        }
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Each response is logged before its type is checked.
		Log.d("onResp", "BaseResp:" + resp.toString());
        // Only pay results are forwarded and close the activity; other types leave it open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			GameSDKAndroid.onHandlePayMessageResponse(this, resp);
			finish();
        } 
	}
}
