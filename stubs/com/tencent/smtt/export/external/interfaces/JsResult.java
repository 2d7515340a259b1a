// Stand-in for the X5 browser engine's JsResult: the page waits on a JavaScript dialog until it is
// confirmed or cancelled.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
