/*
 * Entry point for calls from the page: jsExec and jsExecSync forward a service, action, callback
 * id and JSON argument string to GamePluginManager. They pause the NativeToJsMessageQueue while
 * the plugin runs, so results it sends meanwhile are queued and flushed together once it returns.
 * jsRetrieveJsMessage and reset act on the same queue.
 */
package com.prinetro.fire233.sdk.plugin.core;

import android.os.Looper;

import org.json.JSONException;

public class GameBridge {
    private static final String TAG = "GameBridge";

    private GamePluginManager mPluginManager;
    private String mLoadUrl;
    private NativeToJsMessageQueue mJsMessageQueue;

    public GameBridge(GamePluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue) {

        this.mPluginManager = pluginManager;
        this.mJsMessageQueue = nativeToJsMessageQueue;
    }

    public String jsExec(String service, String action, String callbackId, String arguments) throws JSONException {
        // Gives the calling thread a Looper if it has none, so code the plugin runs on this thread
        // finds one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // Hold back messages to JS while the plugin runs.
        mJsMessageQueue.setPaused(true);
        try {
            this.mPluginManager.exec(service, action, callbackId, arguments);
            // null means the call was dispatched and "" means an exception escaped the manager; in
            // both cases the finally block unpauses the queue, which posts anything queued in the
            // meantime.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            mJsMessageQueue.setPaused(false);
        }
    }

    public String jsExecSync(String service, String action, String callbackId, String arguments) throws JSONException {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // Hold back messages to JS while the plugin runs.
        mJsMessageQueue.setPaused(true);
        try {
            return this.mPluginManager.execSync(service, action, callbackId, arguments);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            mJsMessageQueue.setPaused(false);
        }
    }

    /**
     * popAndEncode empties the queue and returns null, so this always yields null.
     */
    public String jsRetrieveJsMessage() {
        return this.mJsMessageQueue.popAndEncode();
    }

    public void reset(String loadUrl) {


        this.mJsMessageQueue.reset();
        this.mLoadUrl = loadUrl;
    }

    /**
     * 获得通向js的消息队列
     */
    public NativeToJsMessageQueue getMessageQueue() {
        return mJsMessageQueue;
    }
}
