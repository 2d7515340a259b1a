package com.prinetro.fire233.sdk.plugin;

import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles the "CpsPromoto" service: each action is sent to the portal as a promotion step log.
 */
public class GameCpsPromotoPlugin extends GamePlugin {

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("cpsPromotoVideoExpose");
		actions.add("cpsPromotoGcInit");
		actions.add("cpsPromotoSetUser");
		GamePluginConfig.registerAction("CpsPromoto", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("cpsPromotoVideoExpose")) {
			GameCpsPromotoReport.sendReportLog(mActivityInterface.getActivity(), "videoExpose", rawArgs);
		} else if (action.equals("cpsPromotoGcInit")) {
			GameCpsPromotoReport.sendReportLog(mActivityInterface.getActivity(), "gcInit", rawArgs);
		} else if (action.equals("cpsPromotoSetUser")) {
			GameCpsPromotoReport.sendReportLog(mActivityInterface.getActivity(), "setUser", rawArgs);
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}
}
