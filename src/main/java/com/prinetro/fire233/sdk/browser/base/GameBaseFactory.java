/*
 * Builds a device-tagged user agent and resolves a persistent device id, while its web-view
 * factory methods return null here. getImei first reads an id saved in a hidden file on external
 * storage, then falls back to the telephony device id, ANDROID_ID and finally a random
 * 16-character string. It writes the result back to that file only when the file does not yet
 * exist. getCustomUserAgent calls getImei on every build and appends the network type and the ids
 * CommonUtils returns for ANDROIDID, OAID, VAID and AAID.
 */
package com.prinetro.fire233.sdk.browser.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prinetro.fire233.sdk.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class GameBaseFactory {
    /**
     * The Activity passed in, used as the Context for the id and network lookups in
     * getCustomUserAgent.
     */
    protected final Activity mContext;

    public enum HGameCoreType {
        SYSTEM_WEB_VIEW,
        XWALK_WEB_VIEW,
        X5_WEB_VIEW
    }
    /**
     * Returns null in this class whatever coreType is given, so callers get no view unless a
     * subclass overrides it.
     */
    public GameWebView createSubView(HGameCoreType coreType) {
        return null;
    }

    /**
     * Also returns null here, ignoring both coreType and showTitle.
     */
    public GameWebView createWebView(HGameCoreType coreType, boolean showTitle) {
        return null;
    }

    public GameBaseFactory(Activity activity) {
        mContext = activity;
    }

    /** 生成随机串，至少包含两个数字 */
    static private String _createRandom(boolean numberFlag, int length) {
        // Digit-only table when numberFlag is true; otherwise 10 digits plus 24 lowercase letters
        // without l or o, 34 characters in all.
        String str = "", strTable = numberFlag
                ? "1234567890"
                : "1234567890abcdefghijkmnpqrstuvwxyz";
        int len = strTable.length();
        // Inverted flag: true means draw again. It turns false only once a draw holds two or more
        // digits, so the loop repeats until one does.
        boolean bDone = true;
        do {
            str = "";

            int count = 0;
            for (int i = 0; i < length; i++) {
                // Math.random is in [0,1), so floor(random*len) is an index from 0 to len-1; for
                // example 0.5 with len 34 gives 17.0, index 17.
                double dblR = Math.random() * len;
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                str += strTable.charAt(intR);
            }

            if (count >= 2) {
                bDone = false;
            }
        } while (bDone);

        return str;
    }

    /**
     * Writes DEVICEID as UTF-8 to fileName under the external storage root.
     */
    private static void _saveMyDeviceInfo(String DEVICEID, String fileName) {

        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdCardRoot, fileName);
        // Creates the file only when it is absent, so the first id stored is kept and later calls
        // never overwrite it; failures such as an unreachable location are printed and dropped.
        if (!file.exists()) {
            try {
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                try {
                    osw.write(DEVICEID);
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole content of fileName under the external storage root, or null when the root
     * or file is missing or any exception occurs.
     */
    private static String recoverDevicesInfoFromSDCard(String fileName) {
        try {
            String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(sdCardRoot);
            File xfile = new File(file, fileName);
            if (file.exists() && xfile.exists()) {
                // The reader uses the platform default charset, while the writer uses UTF-8.
                FileReader fr = new FileReader(xfile);
                StringBuilder sb = new StringBuilder();
                // Reads in 100-character chunks until read returns -1, appending only the len
                // characters actually filled.
                char[] cbuf = new char[100];
                int len = 0;
                while ((len = fr.read(cbuf)) > 0) {
                    sb.append(cbuf, 0, len);
                }
                fr.close();
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getImei(Context context) {
        String _deviceId = "";
        // The stored file wins: when it holds non-blank text, no other source is consulted.
        _deviceId = recoverDevicesInfoFromSDCard(".dev_id.txt");
        try {
            // trim makes a whitespace-only value count as empty, but the value itself is returned
            // untrimmed.
            if (_deviceId == null || ("".equals(_deviceId.trim()))) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // May throw, for example a SecurityException when the phone permission is missing;
                // the catch below then supplies a random id.
                _deviceId = tm.getDeviceId();
                if (_deviceId == null || ("".equals(_deviceId.trim()))) {
                    _deviceId = Settings.System.getString(
                            context.getContentResolver(),
                            Settings.System.ANDROID_ID);
                }

                if (_deviceId == null || ("".equals(_deviceId.trim()))) {
                    // Last fallback: 16 characters from the alphanumeric table with at least two
                    // digits.
                    _deviceId = _createRandom(false, 16);
                }
            }
        } catch (Exception e) {
            // Keeps any id already found before the exception and generates one only when none is
            // set.
            if (_deviceId == null || ("".equals(_deviceId.trim()))) {
                _deviceId = _createRandom(false, 16);
            }
            e.printStackTrace();
        }
        // Runs on every call but writes only if the file is new, so the first resolved id persists
        // across calls.
        _saveMyDeviceInfo(_deviceId, ".dev_id.txt");

        return _deviceId;
    }

    /**
     * Builds the user agent from defuseragent or the built-in default and appends fixed tokens
     * plus device ids.
     */
    public String getCustomUserAgent(String defuseragent) {

        String preUserAgent = "Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.49 Mobile Crosswalk Mobile Safari/537.36";
        String nettype = CommonUtils.getNetworkType(mContext);
        // Null or empty defuseragent keeps the built-in default string.
        if (!TextUtils.isEmpty(defuseragent)) {
            preUserAgent = defuseragent;
        }
        String mobile_imei = getImei(mContext);
        final String PID = "PRINETRO_WDA";
        final String version = "";
        // Each token starts with a space; version is empty, so the text reads " NetType/" and the
        // network type follows the imei marker, e.g. id X and type N give " IMEIX;imei;N".
        return new StringBuilder(preUserAgent)
                .append(" " + PID)
                .append(" " + "NetType/" + version)
                .append(" " + "IMEI" + mobile_imei + ";imei;" + nettype)
                .append(" " + "ANDROIDID" + CommonUtils.getAndroidID(mContext) + ";androidid;")
                .append(" " + "OAID" + CommonUtils.getOaid(mContext) + ";oaid;")
                .append(" " + "VAID" + CommonUtils.getVaid(mContext) + ";vaid;")
                .append(" " + "AAID" + CommonUtils.getAaid(mContext) + ";aaid;")
                .toString();
    }


}
