/*
 * Carries an installed-apps exchange: the outer class reads a reply with a code and msg,
 * InstalledAppDeviceInfo is a Gson shape of info, pt, appid and id, and Input posts list and info
 * as a UTF-8 URL-encoded form. Input's map marks which setters ran, and buildEntity sends only
 * those fields, list first and then info.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class InstalledApps {

	@SerializedName("code")
	public int code = 0;
	@SerializedName("msg")
	public String message = "";
	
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

	/**
	 * The fields default to empty strings, so Gson writes all four keys even when a setter was not
	 * called.
	 */
	public static class InstalledAppDeviceInfo {
		
		@SerializedName("info")
		public String info = "";
		@SerializedName("pt")
		public String pt = "";
		@SerializedName("appid")
		public String appid = "";
		@SerializedName("id")
		public String id = "";
		
		public void setId(String id) {
			this.id = id;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public void setApp_id(String appid) {
			this.appid = appid;
		}
		public void setPt(String pt) {
			this.pt = pt;
		}
	}
	
	public static class Input implements InputBuilder {
		
		/**
		 * Marks the fields set through setList or setInfo; buildEntity reads only these keys,
		 * never the fields' defaults.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();
		
		@SerializedName("list")
		public String list = "";
		@SerializedName("info")
		public String info = "";
		
		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException{
			return this.buildEntity(null);
		}
		
		public void setList(String list) {
			this.list = list;
			inputMap.put("list", 1);
		}
		public void setInfo(String info) {
			this.info = info;
			inputMap.put("info", 1);
		}
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> ext) throws UnsupportedEncodingException {

			List<NameValuePair> pairList = new LinkedList<>();
			
			// Example: after only setInfo("x") the body is info=x; after both setters it is
			// list=...&info=..., in this order whatever order the setters ran in.
			if(inputMap.containsKey("list")) {
				pairList.add(new BasicNameValuePair("list", this.list));
			}
			if(inputMap.containsKey("info")) {
				pairList.add(new BasicNameValuePair("info", this.info));
			}
			return new UrlEncodedFormEntity(pairList, "utf-8");
		}
	}
}
