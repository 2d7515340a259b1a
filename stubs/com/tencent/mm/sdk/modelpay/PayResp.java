// Stand-in for the WeChat SDK's PayResp (the answer to a WeChat Pay request).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
