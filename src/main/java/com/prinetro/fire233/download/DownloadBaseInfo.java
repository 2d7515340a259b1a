/*
 * Holds one download's mutable state: its source, save location, ETag, byte counts and background
 * flag.
 */
package com.prinetro.fire233.download;

public class DownloadBaseInfo {
    public String baseUrl;
    public String baseFilePath;
    public String baseFileName;
    public String baseFileMD5;
    public String mHeaderContentLength;
    public String headerETag;
    public long currentBytes;
    public long totalBytes;
    public boolean inBackground = false;
}
