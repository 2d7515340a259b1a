// Stand-in for the QQ SDK's Tencent entry point. With no QQ app on this machine, login answers its
// listener (on the main thread, as the QQ app's return would) with an openid, token and expiry made
// from the app id, and shareToQQ answers complete; onActivityResultData hands a QQ activity result
// on to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final String TOKEN_EXPIRES_IN = "7776000";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", hex("openid:" + appId));
            answer.put("access_token", hex("token:" + appId + ":" + scope + ":" + System.currentTimeMillis()));
            answer.put("expires_in", TOKEN_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answerLater(listener, answer);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerLater(listener, new JSONObject());
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        JSONObject answer = new JSONObject();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            try {
                for (String key : extras.keySet()) {
                    answer.put(key, String.valueOf(extras.get(key)));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        listener.onComplete(answer);
        return true;
    }

    private static void answerLater(final IUiListener listener, final JSONObject answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
