package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class CommonUtils {

    /**
     * A URL given without its protocol gets Const.localProtocol; others are returned as they are.
     */
    public static String getRealUrl(Context context, String url) {
        if (url.matches("^" + Const.protocolRegex + ".*")) {
            return url;
        }
        return Const.localProtocol + url;
    }

    /**
     * True when the user turned the game's notifications off.
     */
    public static boolean isUserCloseNotify(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Const.SHARE_PREFERENCES_CLOSE_NOTIFY, false);
    }

    /**
     * "wifi", the mobile network's subtype name (e.g. "LTE"), or "" with no connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName();
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The ids MsaOaidUtils stored; empty until its SDK answered.
     */
    public static String getOaid(Context context) {
        return MsaOaidUtils.getOaid(context);
    }

    public static String getVaid(Context context) {
        return MsaOaidUtils.getVaid(context);
    }

    public static String getAaid(Context context) {
        return MsaOaidUtils.getAaid(context);
    }
}
