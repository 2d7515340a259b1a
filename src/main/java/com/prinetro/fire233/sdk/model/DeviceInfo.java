/*
 * Holds the Gson-mapped parts of a device report exchange: the outer class reads a reply carrying
 * a numeric code and a msg text, Input turns an info string into a UTF-8 URL-encoded form body,
 * and DeviceInforRequest gathers device and app identifiers under short JSON keys. Input records
 * each setter call in its map, and only fields recorded there reach the form, so setInfo must run
 * before buildEntity for info to be sent.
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

public class DeviceInfo {

	/**
	 * The defaults of 0 and an empty string stay in place when a reply omits these keys, because
	 * Gson builds this class through its no-argument constructor.
	 */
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
	public static class Input implements InputBuilder {

		/**
		 * Keys of the fields set through their setters; the value 1 is only a marker, and calling
		 * the same setter twice still leaves one entry.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();
		
		@SerializedName("info")
		public String info = "";
		
		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException{
			// Passing null means no extra pairs, so the body depends only on what inputMap holds.
			return this.buildEntity(null);
		}
		
		public void setInfo(String info) {
			this.info = info;
			inputMap.put("info", 1);
		}
		
		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> ext) throws UnsupportedEncodingException {
			List<NameValuePair> pairList = new LinkedList<>();
			// If setInfo was never called, the list stays empty and the entity is an empty form
			// body, not info= with an empty value.
			if(inputMap.containsKey("info")) {
				pairList.add(new BasicNameValuePair("info", info));
			}
			
			return new UrlEncodedFormEntity(pairList, "utf-8");
		}
	}
	
	/**
	 * Every field starts as an empty string, so Gson writes each key with "" rather than leaving
	 * it out when its setter was never called.
	 */
	public static class DeviceInforRequest {
		@SerializedName("nt")
		public String network = "";//网络类型
		@SerializedName("im")
		public String imei = "";//IMEI
		@SerializedName("mac")
		public String mac = "";//MAC
		@SerializedName("id")
		public String id = "";//ANDROID_ID
		@SerializedName("ver")
		public String ver = "";//VERSION
		@SerializedName("info")
		public String info = "";//信息串
		@SerializedName("tfc")
		public String lastTrafficBytes = "";//已用流量
		@SerializedName("idmd5")
		public String id_md5 = "";//ANDROID_ID_MD5
		@SerializedName("pt")
		public String pt = "";//平台号
		@SerializedName("appid")
		public String appid = "";//应用ID
		@SerializedName("brand")
		public String brand = "";
		@SerializedName("model")
		public String model = "";
		@SerializedName("release")
		public String release = "";
		@SerializedName("serial")
		public String serial = "";
		@SerializedName("oaid")
		public String oaid = "";
		@SerializedName("vaid")
		public String vaid = "";
		@SerializedName("aaid")
		public String aaid = "";
		public void setNetwork(String network) {
			this.network = network;
		}
		public void setImei(String imei) {
			this.imei = imei;
		}
		public void setMac(String mac) {
			this.mac = mac;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setVer(String ver) {
			this.ver = ver;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public void setIdMd5(String id_md5) {
			this.id_md5 = id_md5;
		}
		public void setLastTrafficBytes(String lastTrafficBytes) {
			this.lastTrafficBytes = lastTrafficBytes;
		}
		public void setApp_id(String appid) {
			this.appid = appid;
		}
		public void setPt(String pt) {
			this.pt = pt;
		}
		public void setBrand(String brand) {
			this.brand = brand;
		}
		public void setModel(String model) {
			this.model = model;
		}
		public void setRelease(String release) {
			this.release = release;
		}
		public void setSerial(String serial) {
			this.serial = serial;
		}
		public void setOaid(String oaid) {
			this.oaid = oaid;
		}
		public void setVaid(String vaid) {
			this.vaid = vaid;
		}
		public void setAaid(String aaid) {
			this.aaid = aaid;
		}
	}
}
