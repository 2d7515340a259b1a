// Stand-in for the X5 browser engine's JsPromptResult: the result of a JavaScript prompt dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
}
