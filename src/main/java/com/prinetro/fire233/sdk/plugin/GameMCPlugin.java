package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.download.DownloadUtils;
import com.prinetro.fire233.sdk.GameConst;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.model.DeviceInfo;
import com.prinetro.fire233.sdk.model.InstalledApps;
import com.prinetro.fire233.sdk.model.UpdateMicroClientInfo;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.app.AppResult;
import com.prinetro.fire233.sdk.plugin.ext.mc.MicroClientInfo;
import com.prinetro.fire233.sdk.util.ApiRequest;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.Config;
import com.prinetro.fire233.sdk.util.Const;
import com.prinetro.fire233.sdk.util.InstalledAppUtils;
import com.prinetro.fire233.sdk.util.MD5Helper;
import com.prinetro.fire233.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles the "MC" service (the micro client itself), and the device and installed-app reports
 * posted when a page loads.
 */
public class GameMCPlugin extends GamePlugin {

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("getMicroClientInfo");
		actions.add("onUpdateMicroClient");
		actions.add("onClearMicroClientCache");
		actions.add("onInstallMicroClient");
		actions.add("isMicroClientXWalkCore");
		actions.add("getUmengToken");
		actions.add("isSupportForceLogin");
		actions.add("getDeviceInfo");
		actions.add("getInstalledApp");
		GamePluginConfig.registerAction("MC", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("onUpdateMicroClient")) {
			onUpdateMicroClient(new Gson().fromJson(rawArgs, UpdateMicroClientInfo.class));
		} else if (action.equals("onClearMicroClientCache")) {
			mWebView.clearCache(Boolean.parseBoolean(rawArgs));
		} else if (action.equals("onInstallMicroClient")) {
			onInstallMicroClient();
		} else if (action.equals("isMicroClientXWalkCore")) {
			callbackContext.setCallbackName("hdJsConn.isMicroClientXWalkCoreCallback");
			boolean xwalk = Const.MC_CORE_TYPE_XWALK.equals(GameSDKAndroid.gethGameMicroClientCoreType());
			callbackContext.sendPluginResult(new AppResult(GamePluginResult.Status.SUCCESS, String.valueOf(xwalk)));
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}

	@Override
	public Object syncExecute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		Context context = mActivityInterface.getActivity();
		if (action.equals("getMicroClientInfo")) {
			return new Gson().toJson(getMicroClientInfo());
		} else if (action.equals("getUmengToken")) {
			// this build carries no push SDK, so there is no token
			return "";
		} else if (action.equals("isSupportForceLogin")) {
			return String.valueOf(false);
		} else if (action.equals("getDeviceInfo")) {
			return new Gson().toJson(getDeviceInfo(context));
		} else if (action.equals("getInstalledApp")) {
			return InstalledAppUtils.getInstance(context).getInstalledAppStr();
		}
		return super.syncExecute(action, rawArgs, callbackContext);
	}

	@Override
	public Object onMessage(String id, Object data) {
		if (id.equals("reportDeviceInfo")) {
			reportDeviceInfo();
			return true;
		} else if (id.equals("reportInstallapp")) {
			reportInstalledApps();
			return true;
		}
		return super.onMessage(id, data);
	}

	private MicroClientInfo getMicroClientInfo() {
		MicroClientInfo info = new MicroClientInfo();
		info.mc_game_id = GameSDKAndroid.gethGameMicroClientGameId();
		info.mc_app_id = GameSDKAndroid.gethGameMicroClientAppId();
		info.mc_core_type = GameSDKAndroid.gethGameMicroClientCoreType();
		info.mc_name = GameSDKAndroid.gethGameMicroClientName();
		info.mc_version = GameSDKAndroid.gethGameMicroClientVersion();
		info.sdk_version = GameConst.HGAME_SDK_VERSION;
		info.mc_cpu = Build.CPU_ABI;
		return info;
	}

	private DeviceInfo.DeviceInforRequest getDeviceInfo(Context context) {
		DeviceInfo.DeviceInforRequest request = new DeviceInfo.DeviceInforRequest();
		String androidId = CommonUtils.getAndroidID(context);
		request.setNetwork(CommonUtils.getNetworkType(context));
		request.setImei(GameBaseFactory.getImei(context));
		request.setId(androidId);
		request.setIdMd5(MD5Helper.generateMD5FromString(String.valueOf(androidId)));
		request.setVer(GameSDKAndroid.gethGameMicroClientVersion());
		request.setPt(GameSDKAndroid.gethGameMicroClientPtName());
		request.setApp_id(GameSDKAndroid.gethGameMicroClientAppId());
		request.setBrand(Build.BRAND);
		request.setModel(Build.MODEL);
		request.setRelease(Build.VERSION.RELEASE);
		request.setSerial(Build.SERIAL);
		request.setOaid(CommonUtils.getOaid(context));
		request.setVaid(CommonUtils.getVaid(context));
		request.setAaid(CommonUtils.getAaid(context));
		return request;
	}

	private void reportDeviceInfo() {
		Context context = mActivityInterface.getActivity();
		DeviceInfo.Input input = new DeviceInfo.Input();
		input.setInfo(new Gson().toJson(getDeviceInfo(context)));
		new ApiRequest<DeviceInfo>(context, new ApiRequest.Parser())
				.callApi(Config.APP_REPORT_DEVICE_INFO_URL, input, DeviceInfo.class);
	}

	private void reportInstalledApps() {
		Context context = mActivityInterface.getActivity();
		InstalledApps.InstalledAppDeviceInfo deviceInfo = new InstalledApps.InstalledAppDeviceInfo();
		deviceInfo.setId(CommonUtils.getAndroidID(context));
		deviceInfo.setPt(GameSDKAndroid.gethGameMicroClientPtName());
		deviceInfo.setApp_id(GameSDKAndroid.gethGameMicroClientAppId());
		InstalledApps.Input input = new InstalledApps.Input();
		input.setList(InstalledAppUtils.getInstance(context).getInstalledAppStr());
		input.setInfo(new Gson().toJson(deviceInfo));
		new ApiRequest<InstalledApps>(context, new ApiRequest.Parser())
				.callApi(Config.APP_REPORT_INSTALLED_APPS_URL, input, InstalledApps.class);
	}

	private SharedPreferences getPreferences(Context context) {
		return SharedPreferencesHelper.getSharedPreferences(context,
				SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
	}

	/**
	 * Downloads the new client through DownloadService and remembers where it will be saved.
	 */
	private void onUpdateMicroClient(UpdateMicroClientInfo info) {
		Activity activity = mActivityInterface.getActivity();
		String path = DownloadUtils.getLocalPathRoot(activity);
		String name = com.prinetro.fire233.utils.CommonUtils.getSaveFileNameFromUrl(info.mcUrl);
		getPreferences(activity).edit().putString(Const.UPDATE_MC_DOWNLOAD_LOCAL_FILE, path + name).apply();
		Intent intent = new Intent(activity, DownloadService.class);
		intent.putExtra(DownloadService.BUNDLE_TYPE_STRING, DownloadService.START_SERVICE_TYPE_START);
		intent.putExtra(DownloadService.BUNDLE_URL_STRING, info.mcUrl);
		intent.putExtra(DownloadService.BUNDLE_PATH_STRING, path);
		intent.putExtra(DownloadService.BUNDLE_NAME_STRING, name);
		activity.startService(intent);
	}

	/**
	 * Opens the installer on the downloaded client, once its download is complete.
	 */
	private void onInstallMicroClient() {
		Activity activity = mActivityInterface.getActivity();
		SharedPreferences preferences = getPreferences(activity);
		String localFile = preferences.getString(Const.UPDATE_MC_DOWNLOAD_LOCAL_FILE, "");
		File apkFile = new File(localFile);
		// DownloadService records a finished apk as 1 under its file name
		if (!apkFile.exists() || preferences.getInt(apkFile.getName(), 0) != 1) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
