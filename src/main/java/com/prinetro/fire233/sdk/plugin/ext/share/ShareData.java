/*
 * Gson-mapped share request naming the target type plus the title, message, link, image URL and
 * media URL; every field starts as an empty string.
 */
package com.prinetro.fire233.sdk.plugin.ext.share;

import com.google.gson.annotations.SerializedName;

public class ShareData {
    @SerializedName("type")
    public String type = "";
    @SerializedName("title")
    public String title = "";
    @SerializedName("message")
    public String message = "";
    @SerializedName("url")
    public String url = "";
    @SerializedName("img_url")
    public String img_url = "";
    @SerializedName("media_url")
    public String media_url = "";

    /**
     * Lists all six fields in declaration order, each wrapped in single quotes, for logging.
     */
    @Override
    public String toString() {
        return "ShareData{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", img_url='" + img_url + '\'' +
                ", media_url='" + media_url + '\'' +
                '}';
    }
}
