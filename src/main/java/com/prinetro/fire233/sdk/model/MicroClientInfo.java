/*
 * Maps a micro client's version, SDK version, core type, name, game id and app id as JSON strings,
 * each empty when absent.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class MicroClientInfo {
	@SerializedName("mcVersion")
	public String mcVersion = "";
	@SerializedName("sdkVersion")
	public String sdkVersion = "";
	@SerializedName("mcCoreType")
	public String mcCoreType = "";
	@SerializedName("mcName")
	public String mcName = "";
	@SerializedName("mcGameId")
	public String mcGameId = "";
	@SerializedName("mcAppId")
	public String mcAppId = "";
}
