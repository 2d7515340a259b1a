package com.prinetro.fire233.sdk.plugin.ext.pay;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a WeChat pay order as the page sends it.
 */
public class WxPayData {
    @SerializedName("partnerid")
    public String partnerid;
    @SerializedName("prepayid")
    public String prepayid;
    @SerializedName("noncestr")
    public String noncestr;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("sign")
    public String sign;
}
