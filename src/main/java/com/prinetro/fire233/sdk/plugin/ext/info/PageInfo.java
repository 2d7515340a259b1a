package com.prinetro.fire233.sdk.plugin.ext.info;

import com.google.gson.annotations.SerializedName;

public class PageInfo {
    @SerializedName("pageType")
    public String pageType = ""; // 打开页面还是 game， 则进入游戏，此时，会进到 js 中的 homePage;

    // false 则连续按两次 back 能返回 launcher，exit 后能再次激活，true 则 launcher 的 back 不接受返回 launcher
    @SerializedName("overBackButton")
    public boolean overBackButton = false;

    @SerializedName("display")
    public String display = ""; // visible, hidden, del
}
