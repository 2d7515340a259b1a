package com.prinetro.fire233.sdk.config;

import android.app.Activity;

/**
 * 游戏的设置，由 GameBaseActivity 创建，插件共用一个实例
 */
public class GamePreferences {

    private static GamePreferences sInstance;

    private GamePreferences() {
    }

    public static void initialize(Activity activity) {
        sInstance = new GamePreferences();
    }

    public static GamePreferences getInstance() {
        return sInstance;
    }
}
