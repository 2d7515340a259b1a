package com.prinetro.fire233.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;

/**
 * GameSDKAndroid.openGameView 打开的游戏页面
 */
public class GameActivity extends GameBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra(" extra_url");
		boolean showTitle = intent.getBooleanExtra("extra_show_title", false);
		// X5 is the only core this build creates, whatever extra_core_type asks for
		loadUrl(url, GameBaseFactory.HGameCoreType.X5_WEB_VIEW, showTitle);
	}
}
