/*
 * Holds the fields of a payment order for JSON: fee, open id, description, subject, order number,
 * app key, timestamp and signature.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PayData {

	@SerializedName("total_fee")
	public double total_fee;
	/**
	 * open_id, app_key and signature start null, and Gson's default writer leaves null fields out.
	 */
	@SerializedName("open_id")
	public String open_id;
	@SerializedName("description")
	public String description = "";
	@SerializedName("subject")
	public String subject = "";
	@SerializedName("orderno")
	public String orderno = "";
	@SerializedName("app_key")
	public String app_key;
	@SerializedName("timestamp")
	public long timestamp;
	@SerializedName("signature")
	public String signature;
}
