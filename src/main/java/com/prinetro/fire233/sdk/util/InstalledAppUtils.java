/*
 * Collects the installed non-system applications as HDAppInfo records and caches them as a Gson
 * JSON array string. The singleton loads the list as soon as it is created; reload rebuilds it,
 * and free clears both fields, after which getInstalledAppStr returns null until a reload finds at
 * least one app.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.model.HDAppInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppUtils {
    private Context mContext;
    private static InstalledAppUtils mInstance;
    private List<HDAppInfo> mInstalledAppList;
    private String mInstalledAppStr;

    private InstalledAppUtils(Context context) {
        this.mContext = context;
        this.reload();
    }

    /**
     * Only the first call's context is kept and used for later reloads.
     */
    public static InstalledAppUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InstalledAppUtils(context);
        }
        return mInstance;
    }

    private void reloadData() {
        List<HDAppInfo> applist = new ArrayList<>();
        List<ApplicationInfo> installedApplications = mContext.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo application : installedApplications) {
            if ((application.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            try {
                String apppackage = application.packageName;
                String appname = mContext.getApplicationContext().getPackageManager().getApplicationLabel(application).toString();
                // String.valueOf turns a null versionName into the text null.
                String appversion = String.valueOf(mContext.getApplicationContext().getPackageManager().getPackageInfo(application.packageName, 0).versionName);

                HDAppInfo item = new HDAppInfo();
                item.apppackage = apppackage;
                item.appname = appname;
                item.appversion = appversion;
                applist.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty scan keeps the previous list and string rather than clearing them.
        if (applist.size() > 0) {
            this.mInstalledAppList = applist;
            Gson gson = new Gson();
            mInstalledAppStr = gson.toJson(mInstalledAppList);
        }
    }

    public String getInstalledAppStr() {
        return this.mInstalledAppStr;
    }

    public void reload() {
        this.reloadData();
    }

    public void free() {
        this.mInstalledAppList = null;
        this.mInstalledAppStr = null;
    }
}
