/*
 * Describes request inputs that can turn themselves into an HTTP entity. The second overload also
 * takes extra key/value pairs, each carried by a NameValueObj.
 */
package com.prinetro.fire233.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public interface InputBuilder {
	class NameValueObj {
		public String key;
		public String value;

		public NameValueObj(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	HttpEntity buildEntity() throws UnsupportedEncodingException;

	HttpEntity buildEntity(ArrayList<NameValueObj> list)
			throws UnsupportedEncodingException;
}
