package com.prinetro.fire233.sdk.util;

/**
 * Ids sent with the reports: from config.xml, replaced by the channel when it names all three.
 */
public class ThirdDataReport {
    public static String adid = "";
    public static String appId = "";
    public static String gameId = "";
    /**
     * True when the game's index URL is on the gamexd portal.
     */
    public static boolean isNewPt = false;
    /**
     * The AppLog app id, shared so both report under one id.
     */
    public static String report_appid = "";
    public static String report_appkey = "";
}
