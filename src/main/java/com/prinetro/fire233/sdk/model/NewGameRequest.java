/*
 * Reads a new-game reply whose code, message and nested data object describe one game, and its
 * Input posts an appkey with optional extra pairs as a UTF-8 URL-encoded form. Unlike the other
 * replies here, the reply text comes from the message key, not msg.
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

public class NewGameRequest {

	@SerializedName("code")
	public int code = 0;
	@SerializedName("message")
	public String message = "";
	
	/**
	 * Starts as an empty NewGameData, so getNewGameData returns an object when the reply has no
	 * data key; a data of null in the JSON, or passed to setNewGameData, replaces it with null.
	 */
	@SerializedName("data")
	public NewGameData data = new NewGameData();
	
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
	
	public NewGameData getNewGameData() {
		return data;
	}
	public void setNewGameData(NewGameData data) {
		this.data = data;
	}

	public static class NewGameData {
		@SerializedName("id")
		public int id = 0;
		@SerializedName("name")
		public String name = "";
		@SerializedName("url")
		public String url = "";
		@SerializedName("logo")
		public String logo = "";
		@SerializedName("summary")
		public String summary = "";
	}
	
	public static class Input implements InputBuilder {

		/**
		 * Records that setAppKey ran; without that entry appkey is not sent, even if the public
		 * field was assigned directly.
		 */
		HashMap<String, Integer> inputSet = new HashMap<String, Integer>();
		
		@SerializedName("appkey")
		public String appkey = "";
		public void setAppKey(String appkey) {
			this.appkey = appkey;
			inputSet.put("appkey", 1);
		}

		public String getAppkey() {
			return this.appkey;
		}
		
		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException{
			return this.buildEntity(null);
		}
		
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> ext) throws UnsupportedEncodingException {
			List<NameValuePair> pairList = new LinkedList<>();
			if(inputSet.containsKey("appkey")) {
				pairList.add(new BasicNameValuePair("appkey", this.appkey));
			}
			
			// Extra pairs follow appkey in list order, with repeated keys kept; setAppKey("k")
			// with ext [a=1] gives the body appkey=k&a=1.
			if(ext != null && ext.size() > 0) {
				for (NameValueObj nvo : ext) {
					pairList.add(new BasicNameValuePair(nvo.key, nvo.value));
				}
			}
			return new UrlEncodedFormEntity(pairList, "utf-8");
		}
	}
}
