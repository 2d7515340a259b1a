/*
 * Wraps android.util.Log with a process-wide minimum level: each v, d, i, w or e call writes only
 * when its own level is at or above LOG_LEVEL, which starts at DEBUG. The level can be set by name
 * or by one of the five Log constants, and read back either way. Because the Log constants rise
 * from VERBOSE to ERROR, raising LOG_LEVEL silences the lower levels; with the default DEBUG, v
 * calls write nothing.
 */
package com.prinetro.fire233.sdk.util;

import android.text.TextUtils;

public class LOG {
    private static final String TAG = "SDK utils LOG";

    // log level
    public final static int VERBOSE = android.util.Log.VERBOSE;
    public final static int DEBUG = android.util.Log.DEBUG;
    public final static int INFO = android.util.Log.INFO;
    public final static int WARN = android.util.Log.WARN;
    public final static int ERROR = android.util.Log.ERROR;

    // 默认初始日志信息为Debug
    public static int LOG_LEVEL = DEBUG;

    /**
     * Names are matched exactly and case-sensitively; an unknown name such as debug leaves the
     * level unchanged, though the call is still logged. Null or empty input returns before
     * logging.
     */
    public static void setLogLevel(String logLevelString) {
        if (TextUtils.isEmpty(logLevelString)) {
            return;
        }

        if ("VERBOSE".equals(logLevelString)) {
            LOG_LEVEL = VERBOSE;
        } else if ("DEBUG".equals(logLevelString)) {
            LOG_LEVEL = DEBUG;
        } else if ("INFO".equals(logLevelString)) {
            LOG_LEVEL = INFO;
        } else if ("WARN".equals(logLevelString)) {
            LOG_LEVEL = WARN;
        } else if ("ERROR".equals(logLevelString)) {
            LOG_LEVEL = ERROR;
        }

        android.util.Log.i(TAG, "on setLogLevel" + "logLevelString:" + logLevelString);
    }

    /**
     * Values other than the five constants are ignored but still logged.
     */
    public static void setLogLevel(int logLevelInt) {
        if (logLevelInt == VERBOSE
                || logLevelInt == DEBUG
                || logLevelInt == INFO
                || logLevelInt == WARN
                || logLevelInt == ERROR) {
            LOG_LEVEL = logLevelInt;
        }

        android.util.Log.i(TAG, "on setLogLevel" + "logLevelInt:" + logLevelInt);
    }

    public static int getCurrentLogLevelInt() {
        return LOG_LEVEL;
    }

    /**
     * Returns an empty string when LOG_LEVEL holds a value outside the five constants.
     */
    public static String getCurrentLogLevelString() {
        String logLevelString = "";
        if (LOG_LEVEL == VERBOSE) {
            logLevelString = "VERBOSE";
        } else if (LOG_LEVEL == DEBUG) {
            logLevelString = "DEBUG";
        } else if (LOG_LEVEL == INFO) {
            logLevelString = "INFO";
        } else if (LOG_LEVEL == WARN) {
            logLevelString = "WARN";
        } else if (LOG_LEVEL == ERROR) {
            logLevelString = "ERROR";
        }
        return logLevelString;
    }

    /**
     * Two-argument calls resolve to these overloads rather than the varargs ones, so the message
     * is written as is and a % in it is not treated as a format directive.
     */
    public static void v(String tag, String format) {
        if (VERBOSE >= LOG_LEVEL) {
            android.util.Log.v(tag, format);
        }
    }

    public static void d(String tag, String format) {
        if (DEBUG >= LOG_LEVEL) {
            android.util.Log.d(tag, format);
        }
    }

    public static void i(String tag, String format) {
        if (INFO >= LOG_LEVEL) {
            android.util.Log.i(tag, format);
        }
    }

    public static void w(String tag, String format) {
        if (WARN >= LOG_LEVEL) {
            android.util.Log.w(tag, format);
        }
    }

    public static void e(String tag, String format) {
        if (ERROR >= LOG_LEVEL) {
            android.util.Log.e(tag, format);
        }
    }

    /**
     * With a Throwable as third argument Java picks these overloads over the varargs form, so the
     * stack trace is logged.
     */
    public static void v(String tag, String format, Throwable e) {
        if (VERBOSE >= LOG_LEVEL) {
            android.util.Log.v(tag, format, e);
        }
    }

    public static void d(String tag, String format, Throwable e) {
        if (DEBUG >= LOG_LEVEL) {
            android.util.Log.d(tag, format, e);
        }
    }

    public static void i(String tag, String format, Throwable e) {
        if (INFO >= LOG_LEVEL) {
            android.util.Log.i(tag, format, e);
        }
    }

    public static void w(String tag, String format, Throwable e) {
        if (WARN >= LOG_LEVEL) {
            android.util.Log.w(tag, format, e);
        }
    }

    public static void e(String tag, String format, Throwable e) {
        if (ERROR >= LOG_LEVEL) {
            android.util.Log.e(tag, format, e);
        }
    }

    /**
     * True when a message of this level would be written, that is at or above LOG_LEVEL.
     */
    public static boolean isLoggable(int level) {
        return level >= LOG_LEVEL;
    }

    /**
     * String.format runs only after the level check, so filtered calls pay no formatting cost; a
     * malformed format still throws when the level passes.
     */
    public static void v(String tag, String format, Object... args) {
        if (VERBOSE >= LOG_LEVEL) {
            android.util.Log.v(tag, String.format(format, args));
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (DEBUG >= LOG_LEVEL) {
            android.util.Log.d(tag, String.format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (INFO >= LOG_LEVEL) {
            android.util.Log.i(tag, String.format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (WARN >= LOG_LEVEL) {
            // Delegates to the two-argument w, which checks the level a second time.
            w(tag, String.format(format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (ERROR >= LOG_LEVEL) {
            android.util.Log.e(tag, String.format(format, args));
        }
    }
}
