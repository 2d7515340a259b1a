/*
 * Shares a web page link to WeChat, either to a chat or to the timeline, with a 100x100 thumbnail,
 * and maps WeChat's share response to a "shareCallback" result. share accepts only types "wx" and
 * "wxtl", registers the app key, and defers to the base class. The base class downloads img_url
 * and later calls onSendShareData on the handler thread, which picks the downloaded bitmap or the
 * game icon as thumbnail and sends the request.
 */
package com.prinetro.fire233.sdk.plugin.ext.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;

public class WxShareHandler extends ThirdShareHandler{
    private IWXAPI mWXapi;

    public WxShareHandler(Context ctx, GamePluginCallbackContext execContext) {
        super(ctx,execContext);
        mWXapi = WXAPIFactory.createWXAPI(ctx, GameSDKAndroid.gethGameWXAppKey());

    }
    public WxShareHandler(Context ctx) {
        super(ctx);
        mWXapi = WXAPIFactory.createWXAPI(ctx, GameSDKAndroid.gethGameWXAppKey());
    }

    public void share(ShareData shareData) {
        if(shareData != null) {
            if(shareData.type.equals(ThirdShareHandler.SHARE_TYPE_WX) ||
             shareData.type.equals(ThirdShareHandler.SHARE_TYPE_WX_TL) )
             {
                // Registration precedes the base-class download, so the API is registered before
                // onSendShareData sends.
                mWXapi.registerApp(GameSDKAndroid.gethGameWXAppKey());
                super.share(shareData);
            }
        }
    
    }
    public void onHandleShareResponse(Object data) {
        //分享有结果 成功/失败，都会回调到此，所以按照错误码分类提示。
        BaseResp resp = (BaseResp)data;
        // Only ERR_OK is success and only ERR_USER_CANCEL is cancel; every other code, including
        // auth denial, is reported as an error. data must be a BaseResp or the cast fails.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            GameSDKAndroid.onPostResult("shareCallback",new GamePluginResult(GamePluginResult.Status.SUCCESS, "success", "分享成功", ""));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            GameSDKAndroid.onPostResult("shareCallback",new GamePluginResult(GamePluginResult.Status.CANCEL, "cancel", "分享取消", ""));
        } else{
            GameSDKAndroid.onPostResult("shareCallback",new GamePluginResult(GamePluginResult.Status.ERROR, "error", "分享失败", ""));
        }

    }

    public void onSendShareData(Bundle msgData,ShareData shareData){

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.url;
 
        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
        mediaMessage.title = shareData.title;
        mediaMessage.description = shareData.message;

        // 缩略图统一缩放为 100x100，无下载图标时使用游戏图标
        if (msgData.get(DOWNLOAD_ICON) == null) {
            try {
                // Falls back to the game icon resource; if it cannot be found or read, thumbData
                // stays unset and the message is still sent without a thumbnail.
                InputStream is = mContext.getResources().openRawResource(GameSDKAndroid.gethGameIconResId());
                Bitmap bmp = new BitmapDrawable(is).getBitmap();
                is.close();
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                // The source bitmap is recycled once the scaled copy exists, since only the
                // thumbnail is used; an icon already 100x100 is its own thumbnail.
                if (thumbBmp != bmp) {
                    bmp.recycle();
                }
 
                mediaMessage.thumbData = ImageUtils.bitmapToByteArray(thumbBmp, true);
            } catch (Resources.NotFoundException | IOException e) {
                e.printStackTrace();
            }
 
        } else {
            Bitmap bmp = (Bitmap) msgData.get(DOWNLOAD_ICON);
            // The downloaded bitmap gets the same 100x100 scaling as the fallback icon.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            mediaMessage.thumbData = ImageUtils.bitmapToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webapage");
        req.message = mediaMessage;

        // wx selects the chat session and wxtl the timeline; share filters out other types, so on
        // that path one of the two branches applies.
        if (shareData.type.equals(ThirdShareHandler.SHARE_TYPE_WX)){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(shareData.type.equals(ThirdShareHandler.SHARE_TYPE_WX_TL)){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
       }

        mWXapi.sendReq(req);



    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. type "webapage" at 12345 ms
        // gives "webapage12345"; an empty or null type yields just the milliseconds.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : (type
                + System.currentTimeMillis());
    }

}
