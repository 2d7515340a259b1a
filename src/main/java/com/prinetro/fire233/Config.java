package com.prinetro.fire233;

import com.prinetro.fire233.sdk.util.Const;

public class Config {
    public static final String MC_CORE_TYPE_XWALK = Const.MC_CORE_TYPE_XWALK;
}
