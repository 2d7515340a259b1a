/*
 * Shares a title, summary, link and image URL to QQ through the Tencent SDK and reports the
 * outcome as a "shareCallback" result. Unlike the base class, share skips the icon download and
 * calls onSendShareData directly with a null bundle. The share UI's result comes back through
 * onActivityResult, which hands it to the same BaseUiListener.
 */
package com.prinetro.fire233.sdk.plugin.ext.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class QQShareHandler extends ThirdShareHandler {
    private Tencent mTencent;
    private BaseUiListener mBaseUiListener;


    public QQShareHandler(Context context, GamePluginCallbackContext callbackContext) {
        super(context,callbackContext);
    }

    /**
     * Only type "qq" is handled; a new Tencent instance is created on each such call, and it must
     * exist before onSendShareData runs because that method uses mTencent.
     */
    public void share(ShareData shareData) {
        if(shareData != null) {
            if(shareData.type.equals(ThirdShareHandler.SHARE_TYPE_QQ)){
                mTencent = Tencent.createInstance(GameSDKAndroid.gethGameQQAppId(),mContext);
                onSendShareData(null, shareData);
            }
        }
    }

    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Before any QQ share mTencent is null, so activity results arriving earlier are ignored.
        if (mTencent != null){
            Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
        }
    }

    public void onSendShareData(Bundle bundleData, final ShareData shareData) {
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareData.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareData.message);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareData.url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareData.img_url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, GameSDKAndroid.gethGameMicroClientName());

        // The listener is created once and reused, so onActivityResult delivers to the same object
        // that started the share.
        if (mBaseUiListener == null) {
            mBaseUiListener = new BaseUiListener();
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Posted through runOnUiThread on the context cast to Activity, so this handler
                // must be built with an Activity context.
                mTencent.shareToQQ((Activity) mContext, params, mBaseUiListener);

            }
        });

    }

    /**
     * Empty: QQ results reach BaseUiListener through onActivityResult instead.
     */
    public void onHandleShareResponse(Object intent){

    }

    class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            GameSDKAndroid.onPostResult("shareCallback",new GamePluginResult(GamePluginResult.Status.SUCCESS, "success", "分享成功", ""));
        }

        @Override
        public void onCancel() {
            GameSDKAndroid.onPostResult("shareCallback",new GamePluginResult(GamePluginResult.Status.CANCEL, "cancel", "分享取消", ""));
        }

        @Override
        public void onError(UiError uiError) {
            GameSDKAndroid.onPostResult("shareCallback",new GamePluginResult(GamePluginResult.Status.ERROR, "error", "分享失败", ""));
        }

    }


}
