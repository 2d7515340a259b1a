package com.prinetro.fire233.sdk.util;

import android.util.Log;

/**
 * Debug log of the device-id (OAID) set-up.
 */
public class XDebugLog {
    private static final String TAG = "XDebugLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
