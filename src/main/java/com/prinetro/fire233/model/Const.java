/*
 * Holds SharedPreferences keys for recording the last xwalk version request and download, plus
 * integer codes used in update checks.
 */
package com.prinetro.fire233.model;

public class Const {
	public final static  String SHARE_PREFERENCES_XWALK_VERSION_LAST_REQUEST_URL = "last_request_url";
	public final static  String SHARE_PREFERENCES_XWALK_VERSION_LAST_REQUEST_TIME = "last_request_time";
	public final static  String SHARE_PREFERENCES_XWALK_VERSION_LAST_REQUEST_LOCAL = "last_request_local";
	public final static  String SHARE_PREFERENCES_XWALK_VERSION_LAST_DOWNLOAD_INFO = "last_download_info";



    /**
     * Both pairs reuse 0 and 1, so a value on its own does not show which pair it was compared
     * against.
     */
    public final static  int CHECKUPDATE_NONE = 0;
    public final static  int CHECKUPDATE_NEED_UPDATE = 1;
    public final static  int CHECKUPDATE_NORMAL_UPDATE = 0;
    public final static  int CHECKUPDATE_FORCE_UPDATE = 1;
	
}
