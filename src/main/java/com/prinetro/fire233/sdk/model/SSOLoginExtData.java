/*
 * Maps the id and key strings of single sign-on login extra data.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class SSOLoginExtData {
    
    @SerializedName("id")
	public String id = "";
    @SerializedName("key")
    public String key = "";

}
