/*
 * Holds the reply of the WeChat OAuth code-for-token exchange, which Gson maps to access_token,
 * expires_in, refresh_token, openid, scope and unionid, each defaulting to an empty string. The
 * nested Input builds the form body of that exchange request. Each setter records its field in
 * inputMap, and buildEntity sends only the fields whose setter was called, URL-encoded as UTF-8.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.sdk.model.InputBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WXAuthToken {
    @SerializedName("access_token")
    private String access_token = "";
    @SerializedName("expires_in")
    private String expires_in = "";
    @SerializedName("refresh_token")
    private String refresh_token = "";
    @SerializedName("openid")
    private String openid = "";
    @SerializedName("scope")
    private String scope = "";
    @SerializedName("unionid")
    private String unionid = "";

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public static class Input implements InputBuilder {

        /**
         * Records which setters ran; the value is always 1 and only the keys matter, so calling a
         * setter twice still emits the field once, with its last value.
         */
        private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();

        public Input() {
        }

        @SerializedName("appid")
        private String appid = "";
        @SerializedName("secret")
        private String secret = "";
        @SerializedName("code")
        private String code = "";
        @SerializedName("grant_type")
        private String grant_type = "";

        public void setAppid(String appid) {
            this.appid = appid;
            inputMap.put("appid", 1);
        }

        public void setSecret(String secret) {
            this.secret = secret;
            inputMap.put("secret", 1);
        }

        public void setCode(String code) {
            this.code = code;
            inputMap.put("code", 1);
        }

        public void setGrant_type(String grant_type) {
            this.grant_type = grant_type;
            inputMap.put("grant_type", 1);
        }


        @Override
        public HttpEntity buildEntity() throws UnsupportedEncodingException {
            // Same as passing null extra values.
            return buildEntity(null);
        }

        @Override
        public HttpEntity buildEntity(ArrayList<NameValueObj> values) throws UnsupportedEncodingException {
            List<NameValuePair> list = new LinkedList<>();
            // For example, after only setAppid("a") and setCode("c") the body is appid=a&code=c;
            // secret and grant_type are left out rather than sent empty.
            if (this.inputMap.containsKey("appid")) {
                list.add(new BasicNameValuePair("appid", this.appid));
            }
            if (this.inputMap.containsKey("secret")) {
                list.add(new BasicNameValuePair("secret", this.secret));
            }
            if (this.inputMap.containsKey("code")) {
                list.add(new BasicNameValuePair("code", this.code));
            }
            if (this.inputMap.containsKey("grant_type")) {
                list.add(new BasicNameValuePair("grant_type", this.grant_type));
            }
            // UrlEncodedFormEntity sets the application/x-www-form-urlencoded content type; with
            // no setter called, the list is empty and so is the body.
            return new UrlEncodedFormEntity(list, "utf-8");
        }

    }
}
