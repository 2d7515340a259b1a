package com.prinetro.fire233.sdk.adn;

import android.app.Activity;

/**
 * Rewarded video ad. This build carries no ad SDK: it keeps the ad config that MCConfigXmlParser
 * sets and the state its callers change.
 */
public class RewardVideo {
	public static String pangleAppid;
	public static String pangleName;
	public static String mAdUnitId;

	private static RewardVideo mInstance;

	private Activity mActivity;
	private boolean isInit = false;

	private RewardVideo(Activity activity) {
		mActivity = activity;
	}

	public static RewardVideo getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new RewardVideo(activity);
		}
		return mInstance;
	}

	public void init() {
		isInit = true;
	}

	/**
	 * Releases the activity when it goes away; true when the ad had been initialised.
	 */
	public boolean canDestroy() {
		boolean wasInit = isInit;
		isInit = false;
		mActivity = null;
		mInstance = null;
		return wasInit;
	}
}
