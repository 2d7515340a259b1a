/*
 * Synchronous form POST wrapped in an RxJava Observable. callApi builds a client per request,
 * posts the InputBuilder entity and parses a 200 body with Gson into the given class. Non-200
 * statuses and exceptions come out as a null value, not an error event.
 */
package com.prinetro.fire233.utils;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.google.gson.Gson;
import com.prinetro.fire233.model.InputBuilder;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import rx.Observable;

/**
 * 接口请求：以表单提交input，返回的json解析为T；请求失败时Observable给出null
 */
public class ApiRequest<T> {
    private Context mContext;

    public ApiRequest(Context context) {
        mContext = context;
    }

    /**
     * 请求在订阅时才发出，由调用方决定所在线程
     */
    public Observable<T> callApiWithRx(final String url, final InputBuilder input, final Class<T> clazz) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                // Runs once for each subscription, so subscribing twice sends the request twice.
                return callApi(url, input, clazz);
            }
        });
    }

    private T callApi(String url, InputBuilder input, Class<T> clazz) {
        // The client is closed in the finally block on every path, including the early null
        // returns.
        AndroidHttpClient client = AndroidHttpClient.newInstance("", mContext);
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(input.buildEntity());
            HttpResponse response = client.execute(post);
            // The body is read before the status check, so an error response is consumed and then
            // discarded.
            String result = EntityUtils.toString(response.getEntity(), "utf-8");
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            return new Gson().fromJson(result, clazz);
        } catch (Exception e) {
            // Any failure, from building the entity to parsing, collapses into null and its cause
            // is not reported.
            return null;
        } finally {
            client.close();
        }
    }
}
