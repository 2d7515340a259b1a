/*
 * Computes MD5 digests as lowercase hex for files and strings, and builds signatures from
 * parameter maps: ksort joins the entries in key order and md5 appends a key before hashing.
 * checkMD5 compares a file's digest with an expected string.
 */
package com.prinetro.fire233.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class MD5Helper {

    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 生成单个文件的md5值
     *
     * @param filePath 文件路径
     * @return md5串
     */
    public static String generateMD5FromFile(String filePath) {
        // Returns null for a missing path, a directory, or any read or algorithm failure;
        // otherwise the 32-character hex digest of the whole file, read in 8 KB chunks.
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        if (!file.isFile()) {
            return null;
        }

        String value = null;
        FileInputStream in = null;
        MessageDigest digester;
        try {
            in = new FileInputStream(file);
            digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = in.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            value = toHexString(digester.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking first undoes byte sign extension: for 0xAB (-85) the high nibble gives a and
            // the low nibble gives b, so each byte yields exactly two characters.
            stringBuilder.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
            stringBuilder.append(HEX_DIGITS[b & 0x0F]);
        }
        return stringBuilder.toString();
    }

    public static boolean checkMD5(String path, String md5) {
        // A null computed digest never equals a non-empty expected value, so missing or unreadable
        // files give false.
        String curPkgMD5 = generateMD5FromFile(path);

        if (TextUtils.isEmpty(md5)) {
            return false;
        }

        if (md5.equals(curPkgMD5)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对字符串生成MD5
     *
     * @param srcStr 原始字符串
     * @return md5串
     */
    public static String generateMD5FromString(String srcStr) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII input is
            // hashed as its UTF-8 bytes there.
            md5.update(srcStr.getBytes());
            byte[] digest = md5.digest();
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String ksort(Map<String, String> params) {
        String back = "";
        String[] arr = new String[params.size()];
        //将map的key放入数组
        int i = 0;
        for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
            arr[i] = (String) it.next();
            i++;
        }
        // Keys sort by String.compareTo, so uppercase keys come before lowercase: {b=2, a=1, C=3}
        // yields C=3&a=1&b=2.
        Arrays.sort(arr);
        //遍历map，取出排序的key值和相应的value值
        for (int j = 0; j < arr.length; j++) {
            back = back + arr[j] + "=" + params.get(arr[j]) + "&";
        }
        // Drops the trailing &; the map must not be empty, since an empty result makes this
        // substring(0, -1) throw.
        back = back.substring(0, back.length() - 1);

        // Turns encoded = and & back into literal characters across the whole joined string, keys
        // and values alike.
        back = back.replace("%3D", "=");
        back = back.replace("%26", "&");
        return back;
    }

    public static String md5(Map<String, String> map, String appKey) {
        String key = ksort(map);
        // Example: {a=1} with key k hashes the string a=1&k.
        key = key + "&" + appKey;
        return MD5Helper.generateMD5FromString(key);
    }
}
