/*
 * Gson-mapped record of a game's id, entry script URL, display state, name and logo; each field
 * defaults to zero or an empty string.
 */
package com.prinetro.fire233.sdk.plugin.ext.info;

import com.google.gson.annotations.SerializedName;

public class GameInfo {
    @SerializedName("gameId")
    public int gameId = 0; // 游戏 id
    @SerializedName("gameUrl")
    public String gameUrl = ""; // 游戏的主入口 js
    @SerializedName("gameDisplay")
    public String gameDisplay = ""; // 游戏状态  visible, hidden, delete
    @SerializedName("gameName")
    public String gameName = "";
    @SerializedName("gameLogo")
    public String gameLogo = "";
}
