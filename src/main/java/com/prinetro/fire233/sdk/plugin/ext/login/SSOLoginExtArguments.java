/*
 * Gson-mapped arguments for a third-party sign-in: the platform type and a pass-through string.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import com.google.gson.annotations.SerializedName;

public class SSOLoginExtArguments {
    @SerializedName("type")
    public String type; // 登录的第三方平台，TENCENT,WEIXIN,WEIBO,QQ
    @SerializedName("extData")
    public String extData; // 透传字符串
}
