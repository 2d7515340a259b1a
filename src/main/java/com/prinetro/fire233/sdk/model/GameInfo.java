/*
 * Maps one game entry from JSON: its numeric id, launch URL, home display option, name and logo;
 * missing keys keep 0 or an empty string.
 */
package com.prinetro.fire233.sdk.model;

import com.google.gson.annotations.SerializedName;

public class GameInfo {
	@SerializedName("gameId")
	public int gameId = 0;
	@SerializedName("gameUrl")
	public String gameUrl = "";	//游戏启动地址,
	@SerializedName("gameDisplay")
	public String gameDisplay = "";//游戏首页显示选项,
	@SerializedName("gameName")
	public String gameName = "";//游戏名称,
	@SerializedName("gameLogo")
	public String gameLogo = "";//游戏logo,
}
