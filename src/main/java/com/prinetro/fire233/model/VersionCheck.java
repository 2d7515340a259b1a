/*
 * Models a version-check reply parsed by Gson into code, message and data, with defaults for
 * fields the JSON leaves out. Input builds the form-encoded request. Each setter records its field
 * in inputSet. buildEntity then emits only the recorded fields, in a fixed order, followed by any
 * extra pairs from the caller.
 */
package com.prinetro.fire233.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class VersionCheck {


	@SerializedName("code")
	public int code = 0;

	@SerializedName("message")
	public String message = "";

	/**
	 * Starts as an empty VersionCheckData, so callers get an object with default values until this
	 * field is replaced.
	 */
	@SerializedName("data")
	public VersionCheckData data = new VersionCheckData();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public VersionCheckData getVersionCheckData() {
		return data;
	}

	public void setVersionCheckData(VersionCheckData data) {
		this.data = data;
	}

	/**
	 * The flags is_new and is_force are ints, while is_browser_style is a boolean.
	 */
	public static class VersionCheckData {
		@SerializedName("is_new")
		public int is_new = 0;

		@SerializedName("update_url")
		public String update_url = "";
		
		@SerializedName("update_desc")
		public String update_desc = "";
		
		@SerializedName("is_force")
		public int is_force = 0;

		@SerializedName("loading")
		public String loading = "";

		@SerializedName("game_version")
		public String game_version = "";

		@SerializedName("is_browser_style")
		public boolean is_browser_style = false;

		@SerializedName("xwalk_url")
		public String xwalk_url = "";

		public int getIsNew() {
			return is_new;
		}

		public void setIsNew(int isNew) {
			this.is_new = isNew;
		}

		public String getUpdateurl() {
			return update_url;
		}

		public void setUpdateurl(String updateurl) {
			this.update_url = updateurl;
		}

		public String getUpdatedesc() {
			return update_desc;
		}

		public void setUpdatedesc(String updatedesc) {
			this.update_desc = updatedesc;
		}

		public int getIsforce() {
			return is_force;
		}

		public void setIsforce(int isforce) {
			this.is_force = isforce;
		}

		public String getGameVersion() {
			return game_version;
		}
		public String getLoading()
		{
			return loading;
		}
		public void setIs_browser_style(boolean is_browser_style)
		{
			this.is_browser_style = is_browser_style;
		}

		/**
		 * This accessor has the same name as the field and is the only getter for it.
		 */
		public boolean is_browser_style()
		{
			return this.is_browser_style;
		}

		public String getXwalk_url()
		{
			return xwalk_url;
		}
		public void setXwalk_url(String xwalk_url)
		{
			this.xwalk_url = xwalk_url;
		}

		/**
		 * Wraps string fields in single quotes, so an empty string shows as '' in the output.
		 */
		@Override
		public String toString() {
			return "VersionCheckData{" +
					"is_new=" + is_new +
					", update_url='" + update_url + '\'' +
					", update_desc='" + update_desc + '\'' +
					", is_force=" + is_force +
					", loading='" + loading + '\'' +
					", game_version='" + game_version + '\'' +
					", is_browser_style=" + is_browser_style +
					", xwalk_url='" + xwalk_url + '\'' +
					'}';
		}
	}

	public static class Input implements InputBuilder {

		// 记录已设置的字段，只有这些字段会被提交
		HashMap<String, Integer> inputSet = new HashMap<String, Integer>();

		@SerializedName("appid")
		public int appid = 0;

		@SerializedName("gameid")
		public int gameid = 0; // 游戏id

		@SerializedName("ptName")
		public String ptName = ""; // 以adid参数提交

		@SerializedName("applicationversion")
		public String applicationversion = ""; // 游戏包内版本号

		@SerializedName("cpu")
		public String cpu; //cpu类型

		@SerializedName("type")
		public String type;

		public void setType(String type) {
			this.type = type;
			this.inputSet.put("type", 1);
		}

		public int getAppid() {
			return appid;
		}

		public void setAppid(int appid) {
			this.appid = appid;
			this.inputSet.put("appid", 1);
		}

		public void setPtName(String ptName) {
			this.ptName = ptName;
			this.inputSet.put("ptName", 1);
		}

		public String getApplicationversion() {
			return applicationversion;
		}

		public void setApplicationversion(String applicationversion) {
			this.applicationversion = applicationversion;
			this.inputSet.put("applicationversion", 1);
		}

		public int getGameid() {
			return gameid;
		}

		public void setGameid(int gameid) {
			this.gameid = gameid;
			this.inputSet.put("gameid", 1);
		}

		public String getCpu() {
			return cpu;
		}

		public void setCpu(String cpu) {
			this.cpu = cpu;
			this.inputSet.put("cpu", 1);
		}

		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			// Passing null means no extra pairs are appended.
			return buildEntity(null);
		}

		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> queryList)
				throws UnsupportedEncodingException {
			// A LinkedList keeps insertion order, so the body always lists gameid, appid,
			// applicationversion, type, cpu, then adid.
			List<BasicNameValuePair> mparams = new LinkedList<BasicNameValuePair>();

			if (this.inputSet.containsKey("gameid")) {
				mparams.add(new BasicNameValuePair("gameid", String
						.valueOf(this.gameid)));
			}
			if (this.inputSet.containsKey("appid")) {
				mparams.add(new BasicNameValuePair("appid", String
						.valueOf(this.appid)));
			}
			if (this.inputSet.containsKey("applicationversion")) {
				mparams.add(new BasicNameValuePair("applicationversion", String
						.valueOf(this.applicationversion)));
			}
			if(this.inputSet.containsKey("type")){
				// String.valueOf on a null field yields the text "null", so setType(null) sends
				// type=null.
				mparams.add(new BasicNameValuePair("type", String.valueOf(this.type)));
			}
			if(this.inputSet.containsKey("cpu")){
				mparams.add(new BasicNameValuePair("cpu", String.valueOf(this.cpu)));
			}
			if (this.inputSet.containsKey("ptName")) {
				mparams.add(new BasicNameValuePair("adid", String
						.valueOf(this.ptName)));
			}

			// Extra pairs are appended after the set fields and are not deduplicated, so a key
			// that was also set through a setter is sent twice.
			if (queryList != null) {
				for (NameValueObj obj : queryList) {
					mparams.add(new BasicNameValuePair(obj.key, obj.value));
				}
			}

			// The pairs are encoded as application/x-www-form-urlencoded in UTF-8.
			return new UrlEncodedFormEntity(mparams, "utf-8");
		}

	}
}
