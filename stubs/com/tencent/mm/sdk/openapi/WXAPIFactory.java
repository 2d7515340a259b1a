// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. With no WeChat app on this
// machine, sendReq answers as the WeChat app would: it starts <package>.wxapi.WXEntryActivity
// (sign-in: a code made from the request; share: ok) or <package>.wxapi.WXPayEntryActivity (pay:
// never paid, user cancel) with the answer in the intent, and handleIntent decodes that intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Answers travel in an intent this object builds itself, so handleIntent decodes only intents made
 * by sendReq and read through the wxapi_ extras, not the extras the WeChat app sends.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored, whereas the SDK uses it to verify the signing of the WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    static class WXApi implements IWXAPI {
        static final String EXTRA_TYPE = "wxapi_command_type";
        static final String EXTRA_ERR_CODE = "wxapi_err_code";
        static final String EXTRA_ERR_STR = "wxapi_err_str";
        static final String EXTRA_AUTH_CODE = "wxapi_auth_code";
        static final String EXTRA_AUTH_STATE = "wxapi_auth_state";

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * Always true, whereas the SDK returns false when WeChat is not installed.
         */
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, req.getType());
            String entry = "WXEntryActivity";
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                String code = Integer.toHexString((appId + "|" + auth.scope + "|" + auth.state).hashCode())
                        + Long.toHexString(System.currentTimeMillis());
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_AUTH_CODE, code)
                        .putExtra(EXTRA_AUTH_STATE, auth.state);
            } else if (req instanceof SendMessageToWX.Req) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            } else if (req instanceof PayReq) {
                entry = "WXPayEntryActivity";
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry);
            context.startActivity(answer);
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            // Only onResp is ever called; a request WeChat sends to the app for onReq is never
            // decoded here.
            handler.onResp(resp);
            return true;
        }
    }
}
