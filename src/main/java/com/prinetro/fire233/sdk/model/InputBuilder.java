/*
 * Contract for request inputs that turn their set fields into an HTTP entity, with NameValueObj
 * carrying extra key and value pairs an implementation may add.
 */
package com.prinetro.fire233.sdk.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public interface InputBuilder {
	public HttpEntity buildEntity() throws UnsupportedEncodingException;
	
	public HttpEntity buildEntity(ArrayList<NameValueObj> ext) throws UnsupportedEncodingException;
	
	public static class NameValueObj {
		public NameValueObj(String k, String v) {
			this.key = k;
			this.value = v;
		}
		public String key;
		public String value;
	}
}
