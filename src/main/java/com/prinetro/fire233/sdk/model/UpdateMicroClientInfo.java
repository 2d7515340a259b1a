/*
 * Maps a micro client update: version, download URL, force flag and core type, which stays null
 * when absent.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class UpdateMicroClientInfo {
	@SerializedName("mcVersion")
	public String mcVersion = "";
	@SerializedName("mcUrl")
	public String mcUrl = "";
	@SerializedName("isForce")
	public boolean isForce = false;
	@SerializedName("mcCoreType")
	public String mcCoreType;
}
