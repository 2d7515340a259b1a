/*
 * Sends a WeChat payment request and turns WeChat's pay response into a "payCallback" result. pay
 * parses a JSON string into WxPayData and passes it to sentMessageToWX, which registers the app
 * key and sends a PayReq. The response arrives later through onHandlePayResponse, which posts the
 * outcome through GameSDKAndroid.onPostResult instead of through a callback context.
 */
package com.prinetro.fire233.sdk.plugin.ext.pay;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.util.LOG;

public class WxPayHandler {

    /**
     * Static, so each new WxPayHandler replaces the API instance that every existing instance
     * uses.
     */
    private static IWXAPI wxApi;

    private Context mContext;

    public WxPayHandler(Context ctx) {
        mContext = ctx;
        wxApi = WXAPIFactory.createWXAPI(mContext,GameSDKAndroid.gethGameWXAppKey());
    }

    public void pay(String data) {
        WxPayData itemData = new Gson().fromJson(data,WxPayData.class);
        sentMessageToWX(itemData);
    }
    public void sentMessageToWX(WxPayData payData){
        // The app is registered again on every send, and the same key is also used as the
        // request's appId.
        wxApi.registerApp(GameSDKAndroid.gethGameWXAppKey());
        PayReq request = new PayReq();
        request.appId = GameSDKAndroid.gethGameWXAppKey();
        request.partnerId = payData.partnerid;
        request.prepayId = payData.prepayid;
        request.nonceStr = payData.noncestr;
        // PayReq takes the timestamp as a string, so the numeric payload field is converted to its
        // decimal text.
        request.timeStamp = String.valueOf(payData.timestamp);
        request.sign = payData.sign;
        request.packageValue = "Sign=WXPay";
        wxApi.sendReq(request);

    }
    public void onHandlePayResponse(BaseResp resp){
        //只管理支付的回调
        LOG.d("WxPayHandler", "onHandlePayResponse");
        // Responses that are not pay responses post nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // User cancel and auth denial both report as cancel; comm, send and unsupported errors
            // report as failure with errStr in the message; any other code posts nothing.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    LOG.d("WxPayHandler", "onHandlePayResponse ERR_OK");
                    GameSDKAndroid.onPostResult("payCallback", new GamePluginResult(GamePluginResult.Status.SUCCESS,"success", "支付成功", resp.errStr));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LOG.d("WxPayHandler", "onHandlePayResponse CANCEL");
                    GameSDKAndroid.onPostResult("payCallback", new GamePluginResult(GamePluginResult.Status.CANCEL,"cancel", "支付取消", resp.errStr));
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    LOG.d("WxPayHandler", "onHandlePayResponse ERR_SENT_FAILED");
                    GameSDKAndroid.onPostResult("payCallback", new GamePluginResult(GamePluginResult.Status.ERROR,"fail:" + resp.errStr, "支付失败", resp.errStr));
                    break;
            }
        }
    }

}
