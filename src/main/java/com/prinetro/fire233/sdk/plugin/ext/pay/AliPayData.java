/*
 * Gson-mapped Alipay order payload carrying the amount, app key, open id, timestamp and signature
 * alongside the order text fields.
 */
package com.prinetro.fire233.sdk.plugin.ext.pay;

import com.google.gson.annotations.SerializedName;

public class AliPayData {
    @SerializedName("total_fee")
    public double total_fee;
    @SerializedName("app_key")
    public String app_key;
    @SerializedName("open_id")
    public String open_id;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("signature")
    public String signature;
    /**
     * A freshly constructed instance holds empty strings, not null, for description, subject and
     * orderno.
     */
    @SerializedName("description")
    public String description = "";
    @SerializedName("subject")
    public String subject = "";
    @SerializedName("orderno")
    public String orderno = "";
}
