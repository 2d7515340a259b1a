/*
 * Collects messages bound for the page, either raw JS statements or plugin results, and runs them
 * in the web view. Each enqueue while the queue is not paused posts toJsRunnable to the activity's
 * UI thread. The runnable drains the whole queue into one JavaScript string and loads it as a
 * javascript: URL, so some later posts may find the queue already empty and do nothing. GameBridge
 * pauses the queue around plugin calls so their results collect and are flushed in one batch when
 * it unpauses. Every queue access is synchronized on the instance.
 */
package com.prinetro.fire233.sdk.plugin.core;

import android.text.TextUtils;
import android.util.Log;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.util.LOG;

import java.util.LinkedList;
import java.util.Objects;

/**
 * 此类通过队列任务发送消息到Js。
 * 实例化后，调用addPluginResult(GamePluginResult, String)设置发送一条回调消息
 * 调用addJavaScript(String statement, String callbackName)设置发送一条JS声明消息
 */
public class NativeToJsMessageQueue {

    private static final String TAG = "NativeToJsMessageQueue";

    private static final boolean DISABLE_EXEC_CHAINING = false;

    private final LinkedList<JsMessage> queue = new LinkedList<>();

    private final GameInterface mInterface;

    private final GameWebView mWebView;

    private volatile boolean paused;

    public NativeToJsMessageQueue(GameInterface gameInterface, GameWebView webView) {
        this.mInterface = gameInterface;
        this.mWebView = webView;
    }

    /**
     * 重置
     */
    public void reset() {
        synchronized (this) {
            queue.clear();
        }
    }

    /**
     * 将消息转换到StringBuilder里
     * @param message
     * @param sb
     */
    private void packMessage(JsMessage message, StringBuilder sb) {
        message.encodeAsMessage(sb);
    }

    /**
     * 取出并丢弃队列里的所有消息，始终返回null
     * @return
     */
    public String popAndEncode() {
        // Counts the messages by iterating, then removes that many from the head, which empties
        // the queue without encoding anything.
        synchronized (this) {
            if (queue.isEmpty()) {
                return null;
            }
            int size = 0;
            for (JsMessage jsMessage : queue){
                size = size + 1;
            }

            for (int i = 0; i < size; ++i) {
                queue.removeFirst();
            }
            return null;
        }
    }

    /**
     * 把队列里的所有消息编码成JS语句
     * @return
     */
    private String popAndEncodeAsJs() {
        synchronized (this) {
            int length = queue.size();
            if (length == 0) {
                return null;
            }
            // 拿到队列里的所有待执行任务数量
            int size =0;
            for (JsMessage message: queue){
                size = size + 1;
            }

            // 如果size == queue.size()，最后一条消息不套try
            int unwrappedCount = size == queue.size() ? 1: 0;
            StringBuilder sb = new StringBuilder();
            // Every message but the last opens try{...}finally{ so a statement that throws does
            // not stop the later ones; with messages A, B and C the output is
            // try{A}finally{try{B}finally{C}}.
            for (int i = 0; i < size; ++i) {
                JsMessage message = queue.removeFirst();
                if (unwrappedCount == 1 && i + 1 == size) {
                    message.encodeAsJsMessage(sb);
                } else {
                    sb.append("try{");
                    message.encodeAsJsMessage(sb);
                    sb.append("}finally{");
                }
            }
            // Closes one brace per wrapped message, which is size minus one, so a single message
            // gets none.
            for (int i = unwrappedCount; i < size; ++i) {
                sb.append("}");
            }
            return sb.toString();
        }
    }

    public void addJavaScript(String statement, String callbackName) {
        enqueueMessage(new JsMessage(statement, callbackName));
    }

    public void addPluginResult(GamePluginResult result, String callbackName, String callbackId) {
        if (callbackId == null) {
            LOG.d(TAG, "got plugin result with no callback id");
            return;
        }
        // 将结果加入消息队列
        enqueueMessage(new JsMessage(callbackId, result, callbackName));
    }

    private void enqueueMessage(JsMessage message) {
        synchronized (this) {
            queue.add(message);
            // While the queue is paused, the message only waits here; it is posted when
            // setPaused(false) finds the queue non-empty.
            if (!this.paused) {
                onNativeToJsMessageAvailable();
            }
        }
    }

    public void setPaused(boolean value) {
        // paused is volatile and written outside the lock, so plugin threads see it at once;
        // unpausing re-checks the queue under the lock so nothing queued during the pause is left
        // behind.
        paused = value;
        if (!value) {
            synchronized (this) {
                if (!queue.isEmpty()) {
                    onNativeToJsMessageAvailable();
                }
            }
        }
    }

    private void onNativeToJsMessageAvailable() {
        mInterface.getActivity().runOnUiThread(toJsRunnable);
    }

    final Runnable toJsRunnable = new Runnable() {
        public void run() {
            String js = popAndEncodeAsJs();
            // popAndEncodeAsJs returns null for an empty queue, and TextUtils.isEmpty treats null
            // as empty, so a late runnable loads nothing.
            if (!TextUtils.isEmpty(js)) {
                Log.d(TAG, "loadUrl:" + js);
                mWebView.loadUrl("javascript:" + js);
            }
        }
    };

    private static class JsMessage {
        final String jsPayloadOrCallbackId;
        final GamePluginResult pluginResult;
        final String jsCallbackName;

        public JsMessage(String statement, String callbackName) {
            Objects.requireNonNull(statement);
            this.pluginResult = null;
            this.jsCallbackName = callbackName;
            this.jsPayloadOrCallbackId = statement;
        }

        public JsMessage(String callbackId, GamePluginResult pluginResult, String callbackName) {
            // throw null raises a NullPointerException, so a result with no callback name never
            // enters the queue; addPluginResult has already filtered out a null id.
            if (callbackId == null || pluginResult == null || callbackName == null) {
                throw null;
            }

            jsCallbackName = callbackName;
            jsPayloadOrCallbackId = callbackId;
            this.pluginResult = pluginResult;
        }

        private void encodeAsMessage(StringBuilder sb) {

        }

        protected void encodeAsJsMessage(StringBuilder sb) {
            if (pluginResult == null) {
                // A statement message from addJavaScript is appended unchanged, and its callback
                // name is not used.
                sb.append(jsPayloadOrCallbackId);
            } else {
                 if (TextUtils.isEmpty(pluginResult.getPackageResultStr())) {
                    sb.append(jsCallbackName + "()");
                } else {
                    // The result JSON is the callback's single argument, a single-quoted string
                    // literal: backslashes, quotes and line breaks in it are escaped.
                    sb.append(jsCallbackName + "('");
                    // Backslashes are doubled first so the escapes added for quotes and line
                    // breaks are not doubled again; a message it's becomes it\'s.
                    sb.append(pluginResult.getPackageResultStr().replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r"));
                    sb.append("')");
                }
            }
        }

    }
}
