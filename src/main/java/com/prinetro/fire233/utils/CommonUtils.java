/*
 * Small helpers for version checks, download file names, the device's CPU type and connectivity.
 */
package com.prinetro.fire233.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class CommonUtils {

    /**
     * 本地版本与服务器版本不同时返回true，即需要更新
     */
    public static boolean compareVersion(String localVersion, String serverVersion) {
        // Only equality is tested, not order, so a server version that is older also counts as an
        // update; a null localVersion throws.
        return !localVersion.equals(serverVersion);
    }

    /**
     * 取地址最后一个"/"之后、"?"之前的部分作为保存的文件名
     */
    public static String getSaveFileNameFromUrl(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    public static String getArchTypeOfPhone(Context context) {
        // The context is not used; this returns the device's primary ABI from Build.
        return Build.CPU_ABI;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
