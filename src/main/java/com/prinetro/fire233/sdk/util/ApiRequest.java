/*
 * Asynchronous form POST helper. Each callApi starts a new thread, posts the InputBuilder entity
 * and reads the body as UTF-8. On HTTP 200 it hands the body to the Parser, and a non-null parse
 * result goes to onSuccess. Every other outcome, including exceptions, goes to onFail. Both
 * callbacks are posted to the main looper, and subclasses override them. The Parser decides what
 * counts as an error: a null return means failure.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinetro.fire233.sdk.model.InputBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form off the main thread and calls onSuccess or onFail back on the main thread.
 */
public class ApiRequest<T> {
    private Context mContext;
    private Parser mParser;
    /**
     * Bound to the main looper rather than the constructing thread, so an instance built on any
     * thread still delivers its callbacks on the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ApiRequest(Context context, Parser parser) {
        mContext = context;
        mParser = parser;
    }

    /**
     * Turns the answer into the result class; null means the answer reports an error.
     */
    public static class Parser {
        /**
         * With Gson, an empty body parses to null, so an empty 200 answer ends in onFail.
         */
        public <R> R parse(String wholeResult, Class<R> clazz) {
            return new Gson().fromJson(wholeResult, clazz);
        }
    }

    /**
     * The token answer is the token itself; an error comes as {"errcode":…,"errmsg":…}.
     */
    public static class WXTokenParser extends Parser {
        @Override
        public <R> R parse(String wholeResult, Class<R> clazz) {
            // A body that is not a JSON object throws here; callApi catches it and reports onFail
            // with the exception message.
            JsonObject obj = JsonParser.parseString(wholeResult).getAsJsonObject();
            // For example, {"errcode":40029,"errmsg":"..."} returns null, and callApi reports
            // onFail(200, body, "request failed").
            if (obj.has("errcode")) {
                return null;
            }
            return super.parse(wholeResult, clazz);
        }
    }

    public void callApi(final String url, final InputBuilder input, final Class<T> clazz) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new client for each call, closed in the finally block whether the call
                // succeeds or fails.
                AndroidHttpClient client = AndroidHttpClient.newInstance(null, mContext);
                // Declared outside the try so a failure can report how far the call got: 0 and
                // null when execute threw before any response arrived.
                int httpCode = 0;
                String wholeResult = null;
                try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(input.buildEntity());
                    HttpResponse response = client.execute(post);
                    httpCode = response.getStatusLine().getStatusCode();
                    wholeResult = EntityUtils.toString(response.getEntity(), "utf-8");
                    if (httpCode == HttpStatus.SC_OK) {
                        final T result = mParser.parse(wholeResult, clazz);
                        if (result != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(result);
                                }
                            });
                            // Returning skips postFail, so exactly one callback is posted; the
                            // finally block still closes the client.
                            return;
                        }
                    }
                    // Reached on a non-200 status or a null parse, e.g. HTTP 500 gives onFail(500,
                    // body, "request failed").
                    postFail(httpCode, wholeResult, "request failed");
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null on.
                    postFail(httpCode, wholeResult, String.valueOf(e.getMessage()));
                } finally {
                    client.close();
                }
            }
        }).start();
    }

    private void postFail(final int httpCode, final String wholeResult, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFail(httpCode, wholeResult, message);
            }
        });
    }

    /**
     * No-ops by default; a subclass overrides the ones it needs.
     */
    protected void onSuccess(T result) {
    }

    protected void onFail(int httpCode, String wholeResult, String message) {
    }
}
