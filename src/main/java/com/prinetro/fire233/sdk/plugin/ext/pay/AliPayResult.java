/*
 * Maps each Alipay result status, held as a string such as "9000", to the message shown for it.
 * The static block fills the map once when the class loads. Looking up a status that is not in the
 * map gives null.
 */
package com.prinetro.fire233.sdk.plugin.ext.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay result status codes and their messages.
 */
public class AliPayResult {

    public static final Map<String, String> sResultStatus = new HashMap<String, String>();

    static {
        sResultStatus.put("9000", "支付成功");
        sResultStatus.put("8000", "正在处理中");
        sResultStatus.put("4000", "支付失败");
        sResultStatus.put("5000", "重复请求");
        sResultStatus.put("6001", "支付取消");
        sResultStatus.put("6002", "网络连接出错");
        sResultStatus.put("6004", "支付结果未知");
    }
}
