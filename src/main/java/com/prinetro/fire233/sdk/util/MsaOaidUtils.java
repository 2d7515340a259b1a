/*
 * Loads a certificate from assets, initialises the device identifier SDK through MdidSdkHelper,
 * and stores the OAID, VAID and AAID it reports in static fields. initOaidSetting is the entry
 * point; the getters only return those fields, which stay empty strings until the listener's
 * onSupport has run.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MsaOaidUtils {

    private static boolean isSDKLogOn = true;
    private static int initSdkCode;
    private static String certPemFileName = "msa.cert.pem";
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";
    /**
     * Set from InitCert's result, so a failed certificate load is tried again on the next
     * initOaidSetting call.
     */
    private static boolean isInit = false;

    public static void initOaidSetting(Context context) {
        initCertPem(context);
        if (!isInit) {
            XDebugLog.i("cert init failed");
        }
        // initSdkCode starts at 0, so the first call always runs InitSdk; later calls run it again
        // only if the stored return code was 0.
        if (initSdkCode == 0)
            mdidInitSdk(context);

    }

    private static void initCertPem(Context context) {
        if (!isInit) {
            try {
                isInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, certPemFileName));
            } catch (Error e) {
                XDebugLog.i("error loadpem");
                e.printStackTrace();
            }
        }
    }

    private static String loadPemFromAssetFile(Context context, String assetFileName) {

        try {

            InputStream is = context.getAssets().open(assetFileName);

            BufferedReader in = new BufferedReader(

                    new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();

            for (String line = null; (line = in.readLine()) != null; ) {

                // readLine strips line endings, so each line is rebuilt with a newline.
                builder.append(line).append('\n');

            }

            return builder.toString();

        } catch (IOException e) {

            XDebugLog.i("loadPemFromAssetFile failed");
            // An unreadable asset yields an empty string, which is then passed to InitCert.
            return "";

        }

    }

    private static void mdidInitSdk(Context context) {

        XDebugLog.i("mdidInitSdk");
        IIdentifierListener listener = new IIdentifierListener() {

            @Override
            public void onSupport(IdSupplier idSupplier) {
                XDebugLog.i(isInit + String.valueOf(idSupplier));
                if (idSupplier == null) {
                    return;
                }

                boolean isSupported = idSupplier.isSupported();
                boolean isLimited = idSupplier.isLimited();
                // The static fields are overwritten on each callback with whatever the supplier
                // returns.
                oaid = idSupplier.getOAID();
                vaid = idSupplier.getVAID();
                aaid = idSupplier.getAAID();

                XDebugLog.i("isSupported: " + isSupported + ", islimited: " + isLimited
                        + ", oaid: " + oaid + ", vaid: " + vaid + ", aaid: " + aaid);
            }
        };
        // 调sdk方法，同步获取返回值
        initSdkCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, listener);
        XDebugLog.i("oaid code: " + initSdkCode);

    }

    public static String getOaid(Context context) {
        return oaid;
    }

    public static String getVaid(Context context) {
        return vaid;
    }

    public static String getAaid(Context context) {
        return aaid;
    }

}
