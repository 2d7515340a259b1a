/*
 * Maps a page's type, display option and overBackButton flag, which is false when absent.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PageConfig {
	
	@SerializedName("pageType")
	public String pageType = "";
	@SerializedName("overBackButton")
	public boolean overBackButton = false;
	@SerializedName("display")
	public String display = "";
	
	
}
