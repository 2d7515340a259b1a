/*
 * Holds one plugin outcome and packs it into the JSON object sent to the page. It stores a status
 * enum as its ordinal, a message, a message for display, and data that is either a string or an
 * encoded JSON object. getStatus collapses the six statuses into three numeric codes, and
 * getPackageResultJSON puts code, message, showMessage and data into one object.
 */
package com.prinetro.fire233.sdk.plugin.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GamePluginResult {

    public static int RESULT_CODE_SUCCESS = 0;
    public static int RESULT_CODE_CANCEL = -1;
    public static int RESULT_CODE_FAIL = -2;

    public enum Status {
        SUCCESS,
        CANCEL,
        ERROR,
        CLASS_NOT_FOUND_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION
    }

    /**
     * Indexed by Status ordinal, so its order must match the enum;
     * GamePluginResult(Status.JSON_EXCEPTION) gets "JSON error" as both message and showMessage.
     */
    public static String[] StatusMessages = new String[]{
            "Success",
            "Cancel",
            "Error",
            "Class not found",
            "Invalid action",
            "JSON error"
    };


    protected int status;
    protected String message;
    protected String showMessage;
    protected String strDataMessage;
    protected int dataType;
    protected String encodeDataMessage;



    public static final int MESSAGE_TYPE_STRING = 1;
    public static final int MESSAGE_TYPE_JSON = 2;
    public static final int MESSAGE_TYPE_NULL = 3;

    public GamePluginResult(Status status){
        this(status,StatusMessages[status.ordinal()]);
    }
    public GamePluginResult(Status status,  String message){
        this(status,message,message);
    }
    public GamePluginResult(Status status, String message,  String showMessage){
        // The shorter constructors end here with an empty data string, so their data type is
        // MESSAGE_TYPE_STRING and their data field is "".
        this(status,message,showMessage,"");
    }



    public GamePluginResult(Status status, String message, String showMessage, String strDataMessage) {
        this.status = status.ordinal();
        this.message = message;
        this.showMessage = showMessage;
        this.strDataMessage = strDataMessage;
        this.dataType = MESSAGE_TYPE_NULL;

        this.dataType =  strDataMessage == null ? MESSAGE_TYPE_NULL: MESSAGE_TYPE_STRING;
    }

    public GamePluginResult(Status status, String message, String showMessage, JSONObject dataMessage){
        this.status = status.ordinal();
        this.message = message;
        this.showMessage = showMessage;
        this.dataType = MESSAGE_TYPE_JSON;

        // Only this constructor sets encodeDataMessage, which getEncodeData prefers;
        // strDataMessage stays null here.
        this.encodeDataMessage = dataMessage.toString();
    }

    public int getStatus(){
        // CANCEL gives -1, SUCCESS gives 0 and every other status gives -2; for example,
        // INVALID_ACTION (ordinal 4) fails both tests and falls through to RESULT_CODE_FAIL.
        return (status ==  (Status.CANCEL).ordinal()) ? RESULT_CODE_CANCEL : (status == (Status.SUCCESS).ordinal()) ? RESULT_CODE_SUCCESS: RESULT_CODE_FAIL;
    }


    public int getDataType(){
        return this.dataType;
    }
    public String getStrData(){
        return this.strDataMessage;
    }
    public String getShowMessage(){
        return this.showMessage;
    }
    public String getEncodeData(){
        return encodeDataMessage == null ? strDataMessage : encodeDataMessage;
    }

    public String getMessage() {
        return this.message;
    }
    public String getPackageResultStr() {
        return getPackageResultJSON().toString();
    }

    public JSONObject getPackageResultJSON() {
        Map ret = new HashMap();
        // The code is stored as a string, for example "0" for success.
        ret.put("code", String.valueOf(this.getStatus()));
        ret.put("message", this.getMessage());
        ret.put("showMessage",this.getShowMessage());
        ret.put("data",this.getEncodeData());

        return new JSONObject(ret);
    }
}
