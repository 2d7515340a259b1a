/*
 * Gives access to SharedPreferences files and the name of the file that holds user records.
 */
package com.prinetro.fire233.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    /**
     * The file name callers pass to getSharedPreferences for the download and version records.
     */
    private static final String USER_INFO_PRE_NAME = "mc_user_info";

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    /**
     * 下载与版本请求的记录都保存在这个文件中
     */
    public static String getUserInfoPreName() {
        return USER_INFO_PRE_NAME;
    }
}
