/*
 * Maps an app's name, package and version to the JSON keys n, p and v.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class HDAppInfo {
	@SerializedName("n")
	public String appname = "";	//应用名,
	@SerializedName("p")
	public String apppackage = "";//应用包名,
	@SerializedName("v")
	public String appversion = "";//应用版本
}
