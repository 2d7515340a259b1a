/*
 * Base for share handlers: share downloads the share image in the background and then hands the
 * share data and any decoded bitmap to the subclass's onSendShareData. The request travels as a
 * Message aimed at mShareHandler with obj set to the ShareData. DownloadShareIcon puts the bitmap
 * into that message's data bundle under DOWNLOAD_ICON and sends the message whether or not the
 * download worked, so onSendShareData runs on the handler's thread with a bundle that may lack the
 * bitmap.
 */
package com.prinetro.fire233.sdk.plugin.ext.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

public abstract class ThirdShareHandler {

    protected static final String DOWNLOAD_ICON = "bundle_download_icon";
    protected static final int     CREATE_SHARE_DATA = 1;
    protected static final String SHARE_TYPE_WX = "wx";
    protected static final String SHARE_TYPE_WX_TL = "wxtl";
    protected static final String SHARE_TYPE_QQ = "qq";
    protected static final String SHARE_TYPE_WEIBO = "weibo";
    protected Context mContext;
    protected GamePluginCallbackContext mCallbackContext;

    /**
     * Built in a field initializer with no Looper argument, so it dispatches on the thread that
     * constructs the subclass instance.
     */
    protected Handler mShareHandler = new  Handler() {
        public void handleMessage(Message msg) {
             switch (msg.what) { 
                case CREATE_SHARE_DATA: { 
                    if(msg.obj == null){
                        return;
                    }
                    // getData never returns null; it lazily creates an empty bundle when the
                    // download stored nothing.
                    Bundle msgData = msg.getData();

                    onSendShareData(msgData,(ShareData)msg.obj);
                    break;
                }
                default:
                break;
            }

        }
      };

    public ThirdShareHandler(Context ctx){
        mContext = ctx;
    }

    public ThirdShareHandler(Context ctx, GamePluginCallbackContext execContext){
        mContext = ctx;
        mCallbackContext = execContext;
    }

    public void share(ShareData shareData) {
        if (shareData != null) {
            // Message.obtain binds the message to mShareHandler, which is the target that
            // sendToTarget later uses.
            Message msgRegisterShare = Message.obtain(mShareHandler,CREATE_SHARE_DATA);
            msgRegisterShare.obj = shareData;
            DownloadShareIcon downloadIcon = new DownloadShareIcon(msgRegisterShare,null);
            downloadIcon.execute(shareData.img_url);
        }
    
    }

    public abstract void onSendShareData(Bundle data,ShareData shareData);

    public abstract void onHandleShareResponse(Object data);

    class DownloadShareIcon extends AsyncTask<String, Void, Void> {
        private Message iconMessage;
        private String iconUserAgent;
        
        public DownloadShareIcon(Message msgIcon,String userAgent)
        {
            this.iconMessage = msgIcon;
            this.iconUserAgent = userAgent;
        }
        /**
         * Reads only the first URL. A non-200 status, empty entity or any exception leaves the
         * bundle without a bitmap, while a decode that yields null still stores a null entry under
         * the key.
         */
        protected Void doInBackground(String... urls) {
            String iconUrl = urls[0];
            if (iconMessage != null) {
                AndroidHttpClient hc = null;
                HttpGet httpGet = null;
                try {
                    hc = AndroidHttpClient.newInstance(iconUserAgent);
                    httpGet = new HttpGet(iconUrl);
                    // Redirects are followed so a moved image URL still yields the final image.
                    HttpClientParams.setRedirecting(hc.getParams(), true);

                    HttpResponse response = hc.execute(httpGet);
    
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        final HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            InputStream stream = entity.getContent();
                            if (stream != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(stream, null,null);
                                if (iconMessage != null) {
                                    iconMessage.getData().putParcelable(DOWNLOAD_ICON,bitmap);
                                }
                            }
                        }
                    }
        
                } catch (Exception e) {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                } finally {
                    if (hc != null) {
                        // The client is closed on every path, including after an abort on failure.
                        hc.close();
                    }
                }
            }

            if (iconMessage != null) {
                // Sent after the try block so the share proceeds even when the icon could not be
                // fetched.
                iconMessage.sendToTarget();
            }
            return null;
        }
    }

}
