// Stand-in for AppLog (toutiao analytics). No analytics service here: it keeps the init config
// and hands its log lines to the config's ILogger when logging is on.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    private static InitConfig sConfig;

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        log("init aid=" + config.aid + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " enablePlay=" + config.enablePlay);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getName());
    }

    private static void log(String msg) {
        if (sConfig != null && sConfig.logEnable && sConfig.logger != null) {
            sConfig.logger.log(msg, null);
        }
    }
}
