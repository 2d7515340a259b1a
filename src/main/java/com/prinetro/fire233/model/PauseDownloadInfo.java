/*
 * A Gson-serializable snapshot of a DownloadThread.State. It holds the file path, file name, URL,
 * ETag, and current and total byte counts.
 */
package com.prinetro.fire233.model;

import com.google.gson.annotations.SerializedName;
import com.prinetro.fire233.download.DownloadThread;

public class PauseDownloadInfo {
    @SerializedName("baseFilePath")
    public String baseFilePath = "";

    @SerializedName("baseFileName")
    public String baseFileName = "";

    @SerializedName("baseUrl")
    public String baseUrl = "";

    @SerializedName("headerETag")
    public String headerETag = "";

    @SerializedName("currentBytes")
    public long currentBytes;

    @SerializedName("totalBytes")
    public long totalBytes;

    /**
     * Copies each field one to one, taking the URL from mRequestUri and the ETag from mHeaderETag.
     * A null in the state replaces the empty-string default with null.
     */
    public PauseDownloadInfo(DownloadThread.State state){
        baseFilePath = state.baseFilePath;
        baseFileName = state.baseFileName;
        baseUrl = state.mRequestUri;
        headerETag = state.mHeaderETag;
        currentBytes = state.mCurrentBytes;
        totalBytes  = state.mTotalBytes;
    }
}
