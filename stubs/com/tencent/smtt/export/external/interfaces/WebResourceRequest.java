// Stand-in for the X5 browser engine's WebResourceRequest (the request a WebViewClient may
// intercept); the X5 WebView stand-in hands on the system WebView's request.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
