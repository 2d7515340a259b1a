/*
 * Builds the plugin result sent back after a third-party sign-in. A success payload or a failure
 * payload is turned into JSON at construction and stored as the result string, with null for the
 * two middle arguments. The packaged form handed out is the encoded data rather than the plain
 * string.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class GameSSOLoginResult extends GamePluginResult {

	public GameSSOLoginResult(Status status, HGameSSOLoginResultData result) {
		super(status, null, null, result.toJsonString());
	}
	
	public GameSSOLoginResult(Status status, HGameSSOLoginFailData result) {
		super(status, null, null, result.toJsonString());
	}
	
	@Override
	public String getPackageResultStr() {
		return getEncodeData();
	}
	
	public static class HGameSSOLoginResultData {
	    @SerializedName("accesstoken")
		String accesstoken;
	    @SerializedName("expiretime")
		String expiretime;
	    @SerializedName("code")
	    int code = 0;
	    @SerializedName("uid")
	    String uid;
		@SerializedName("platform")
	    String platform;
		@SerializedName("unionid")
		String unionid;
	    /**
	     * Raw JSON given to the one-argument constructor; when it is non-empty, toJsonString
	     * returns it untouched and the typed fields are ignored.
	     */
	    String jsonStr;
		public HGameSSOLoginResultData(String jsonStr) {
		    this.jsonStr = jsonStr;
	    }
		public HGameSSOLoginResultData() {
		}
		public void setAccesstoken(String accesstoken) {
			this.accesstoken = accesstoken;
		}
		public void setExpiretime(String expiretime) {
			this.expiretime = expiretime;
		}
		public void setUid(String id) {
			this.uid = id;
		}
		public void setPlatform(String platform) {
			this.platform = platform;
		}
		public void setUnionid(String unionid) {
			this.unionid = unionid;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String toJsonString() {
			if(!TextUtils.isEmpty(jsonStr)) {
				return jsonStr;
			} else {
				// Otherwise Gson writes the fields under their SerializedName keys; with default
				// Gson settings, null strings such as an unset uid are left out, while code always
				// appears (0 unless set).
				return new Gson().toJson(this, getClass());
			}
		}
	}

	public static class HGameSSOLoginFailData {
	    @SerializedName("code")
		int code;
	    @SerializedName("_from")
		String _from;
		public HGameSSOLoginFailData(String _from, int code) {
			this.code = code;
			this._from = _from;
		}
		public String toJsonString() {
			// Yields JSON with just the code and _from keys; both handlers pass _from as "h5app".
			return new Gson().toJson(this, getClass());
		}
	}
	
}
