package com.prinetro.fire233.sdk.browser.utils;

/**
 * 处理 url（GameWebView 只声明了该类型的字段）
 */
public class UrlHandler {
}
