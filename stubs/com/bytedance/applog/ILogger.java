// Stand-in for AppLog's ILogger (receives the analytics SDK's log lines).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
