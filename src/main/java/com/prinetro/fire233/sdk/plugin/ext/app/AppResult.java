/*
 * Wraps a status and string payload as a plugin result whose packaged form is the plain string
 * data.
 */
package com.prinetro.fire233.sdk.plugin.ext.app;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class AppResult extends GamePluginResult {

	public AppResult(Status status, String result) {
		super(status, "", "", result);
	}
	
	@Override
	public String getPackageResultStr() {
		return getStrData();
	}

}
