/*
 * Gson-mapped pair of a payment type name and its payment data string.
 */
package com.prinetro.fire233.sdk.plugin.ext.pay;

import com.google.gson.annotations.SerializedName;

public class PayArguments {
    @SerializedName("payType")
    public String payType;
    @SerializedName("payData")
    public String payData;
}
