/*
 * Maps a shortcut's name, target URL and logo URL, each empty when absent.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class ShortCutData {
	
	@SerializedName("name")
	public String name = "";
	@SerializedName("url")
	public String url = "";
	@SerializedName("logoUrl")
	public String logoUrl = "";
}
