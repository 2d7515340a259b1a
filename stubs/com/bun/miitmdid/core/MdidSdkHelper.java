// Stand-in for the MSA OAID SDK's MdidSdkHelper. InitCert checks the text is a PEM certificate;
// this machine has no device identifier service, so InitSdk reports an unsupported device (no ids)
// and returns a non-zero code.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdidSdkHelper {
    private static final int DEVICE_NOT_SUPPORTED = 1;
    private static final Pattern PEM = Pattern.compile(
            "-----BEGIN CERTIFICATE-----([A-Za-z0-9+/=\\s]+)-----END CERTIFICATE-----");

    public static boolean InitCert(Context context, String cert) {
        Matcher m = cert == null ? null : PEM.matcher(cert);
        if (m == null || !m.find()) {
            return false;
        }
        try {
            return Base64.getMimeDecoder().decode(m.group(1).trim()).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() {
                return false;
            }

            public boolean isLimited() {
                return false;
            }

            public String getOAID() {
                return "";
            }

            public String getVAID() {
                return "";
            }

            public String getAAID() {
                return "";
            }
        });
        return DEVICE_NOT_SUPPORTED;
    }
}
