/*
 * Hosts the game's web view in a full-screen, title-less Activity and passes lifecycle, key, menu
 * and activity-result events on to it. onCreate registers ten plugin entries, initialises
 * GamePreferences and registers this activity with GameSDKAndroid, so plugin results come back
 * through onPostResult. The first loadUrl builds the view through the X5 factory, attaches the
 * plugins, puts the view in a black root frame with a splash image on top, and tells the handler
 * to remove the splash 2.5 seconds later. onReload and the popup menu use appView without a null
 * check, so they rely on loadUrl having run first.
 */
package com.prinetro.fire233.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinetro.fire233.sdk.adn.RewardVideo;
import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.browser.x5webview.GameX5ViewFactory;
import com.prinetro.fire233.sdk.config.GamePreferences;
import com.prinetro.fire233.sdk.plugin.core.GamePluginEntry;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.util.CommonUtils;
import com.prinetro.fire233.sdk.util.Const;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GameBaseActivity extends Activity implements GameInterface {

	/**
	 * Null until the first loadUrl; the lifecycle, key and result hooks check for null before
	 * using it.
	 */
	protected GameWebView appView;
	/**
	 * Built by loadConfig in onCreate and given to initPlugins when the view is created; each
	 * entry pairs a service name with a plugin class name and a boolean.
	 */
	protected ArrayList<GamePluginEntry> pluginEntries;	
	private static final int DISSMISS_SPLASH = 100;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, the
	 * main thread, so the delayed splash dismissal runs where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DISSMISS_SPLASH) {
				dismissSplashView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pluginEntries must exist before any loadUrl. Registering with GameSDKAndroid makes its
		// static onPostResult forward to this activity.
		loadConfig();
		GameSDKAndroid.initWithHGameActivity(this);
		// requestFeature must run before any content is set; setContentView only happens later,
		// inside createViews.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void loadConfig() {
		pluginEntries = new ArrayList<GamePluginEntry>();
		pluginEntries.add(new GamePluginEntry("App", "com.prinetro.fire233.sdk.plugin.GameAppPlugin", true));
		pluginEntries.add(new GamePluginEntry("Pay", "com.prinetro.fire233.sdk.plugin.GamePayPlugin", true));
		pluginEntries.add(new GamePluginEntry("Login", "com.prinetro.fire233.sdk.plugin.GameLoginPlugin", true));
		pluginEntries.add(new GamePluginEntry("Info", "com.prinetro.fire233.sdk.plugin.GameInfoPlugin", true));
		pluginEntries.add(new GamePluginEntry("ShortCut", "com.prinetro.fire233.sdk.plugin.GameShortCutPlugin", true));
		pluginEntries.add(new GamePluginEntry("Share", "com.prinetro.fire233.sdk.plugin.GameSharePlugin", true));
		pluginEntries.add(new GamePluginEntry("SSOLogin", "com.prinetro.fire233.sdk.plugin.GameSSOLoginPlugin", true));
		pluginEntries.add(new GamePluginEntry("MC", "com.prinetro.fire233.sdk.plugin.GameMCPlugin", true));
		pluginEntries.add(new GamePluginEntry("CpsPromoto", "com.prinetro.fire233.sdk.plugin.GameCpsPromotoPlugin", true));
		pluginEntries.add(new GamePluginEntry("Ticket", "com.prinetro.fire233.sdk.plugin.GameTicketPlugin", true));
		GamePreferences.initialize(this);
	}

	/**
	 * Creates the view lazily, so coreType and showTitle count only on the first call; later calls
	 * reuse the view. Every load then posts the device-info and installed-app report messages to
	 * it.
	 */
	public void loadUrl(String url, GameBaseFactory.HGameCoreType coreType,
			boolean showTitle) {
		if (appView == null) {
			init(coreType ,showTitle);
		}
		
		appView.loadUrl(url);
		appView.postMessage("reportDeviceInfo",null);
		appView.postMessage("reportInstallapp",null);
	}
	
	private void init(GameBaseFactory.HGameCoreType coreType, boolean showTitle) {

		// X5 is the only core this build creates: its view runs every core type
		appView = new GameX5ViewFactory(this).createWebView(coreType, showTitle);
		
		// Plugins are attached only once, and only to a view that does not already have a plugin
		// manager.
		if (appView.mPluginManager == null) {
			appView.initPlugins(this, pluginEntries);
		}

		// The views are laid out between plugin attachment and mPluginManager.init, so plugins
		// start with the content view already on screen.
		createViews();

		if (appView.mPluginManager != null) {
			appView.mPluginManager.init();
		}
	}
	
	private FrameLayout root;
	private void createViews() {
		root = new FrameLayout(this);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);

		LinearLayout content = appView.getMainContentView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(params);
		
		// addView throws IllegalStateException for a child that already has a parent, so the
		// content is detached from any earlier container first.
		ViewParent parent = content.getParent();
		if (parent != null && parent != root) {
			((ViewGroup)parent).removeView(content);
		}
		root.addView(content);
		
		setContentView(root);
		
		// Added after the content, so in FrameLayout drawing order the splash covers the game view
		// until it is removed.
		showSplashView();
		root.setBackgroundColor(0xFF000000);
		
		// The flag is looked up by reflection; if the field is missing or cannot be read, the
		// stack trace is printed and the window goes on without it.
		try {
			Field field = android.view.WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(field.getInt(null));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		// The splash is shown for at least 2500 ms no matter how fast the page loads.
		mHandler.sendEmptyMessageDelayed(DISSMISS_SPLASH, 2500);
	}

	private ImageView mSplashImageView;
	private void showSplashView() {
		mSplashImageView = new ImageView(this);
		// On API levels below 16 the ImageView is still added and later removed, but it has no
		// splash image.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			scaleImage(this, mSplashImageView, R.drawable.load_page);
		}
		root.addView(mSplashImageView);
		mSplashShowing = true;
	}
	
	/**
	 * Scales the splash to the display width, keeping its aspect ratio, then crops a centered band
	 * the height of the view just before drawing. For example, a 720x1280 image on a 1080-wide
	 * display gives scaleHeight = round(1280*1080/720) = 1920. For a view 1800 tall, offset =
	 * (1920-1800)/2 = 60, which keeps rows 60 to 1860, exactly 1800.
	 */
	private void scaleImage(Activity activity, View background,
			int splashResourceId) {

		Point displaySize = new Point();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getSize(displaySize);

		Bitmap splashMap = BitmapFactory.decodeResource(
				activity.getResources(), splashResourceId);
		// decodeResource returns null when the resource cannot be decoded; the view then keeps no
		// background.
		if (splashMap == null) {
			return;
		}

		int scaleHeight = Math.round(splashMap.getHeight() * displaySize.x
				* 1f / splashMap.getWidth());
		final Bitmap bitmap = Bitmap.createScaledBitmap(splashMap,
				displaySize.x, scaleHeight, false);

		background.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Once a crop has produced a new bitmap, the scaled one is recycled, so
						// later pre-draw passes leave the background already set.
						if (bitmap.isRecycled()) {
							return true;
						}

						int bgHeight = background.getMeasuredHeight();

						// crop the scaled splash vertically to the view's height, centered
						int offset = (bitmap.getHeight() - bgHeight) / 2;
						// A view taller than the image gives a negative offset. It is clamped to 0
						// so the whole image is used and the background drawable stretches it.
						if (offset < 0) {
							offset = 0;
						}

						Log.i("sss", bitmap.getHeight() + " " + bgHeight);

						Bitmap bformatMap = Bitmap.createBitmap(bitmap, 0,
								offset, bitmap.getWidth(), bitmap.getHeight() - 2
										* offset);

						// Bitmap does not override equals, so this is an identity test.
						// createBitmap may return the source itself when the crop covers all of
						// it, and recycling then would destroy the image being shown.
						if (!bformatMap.equals(bitmap)) {
							bitmap.recycle();
							System.gc();
						}

						background.setBackgroundDrawable(new BitmapDrawable(
								activity.getResources(), bformatMap));

						// Returning true lets the current draw pass go ahead.
						return true;
					}
				});
	}

	/**
	 * Guards dismissSplashView, so the delayed message and any repeat call remove the splash only
	 * once.
	 */
	private boolean mSplashShowing = false;
	private void dismissSplashView() {
		if (mSplashImageView != null && mSplashShowing) {
			mSplashImageView.setVisibility(View.GONE);
			root.removeView(mSplashImageView);
			mSplashShowing = false;
		}
	}
	
	/**
	 * Results that arrive before the first loadUrl have no view to reach and are dropped.
	 */
	@Override
	public void onPostResult(String method, GamePluginResult pluginResult) {
		if (appView != null) {
			appView.onPostResult(method, pluginResult);
		}
	}

	/**
	 * The activity itself handles no messages and answers null to every id.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void onReload() {
		// Calls the view directly, so it needs loadUrl to have run first.
		appView.onReload();
	}

	@Override
	public void onCloseApp() {
		finish();		
	}

	@Override
	protected void onResume() {
		if (appView != null) {
			appView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (appView != null) {
			appView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (appView != null) {
			appView.destroy();
		}
		
		// The reward video singleton is released after the web view is destroyed and before the
		// platform teardown.
		RewardVideo.getInstance(this).canDestroy();

		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (appView != null) {
                // The view's answer is unboxed, so it must be a non-null Boolean. True means the
                // page takes back presses itself and gets a backButton message; otherwise the view
                // navigates back. Back is always consumed, so it never reaches super to finish the
                // activity.
                boolean override = (Boolean) appView.postMessage("shouldOverBackButton", null);
                if (!override) {
                	appView.goBack();
                } else {
                	appView.postMessage("backButton", null);
                }
            }
        	return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (appView != null) {
            	appView.postMessage("menuButton", null);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (appView != null) {
                appView.postMessage("searchButton", null);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (appView != null) {
                appView.postMessage("volumeButton", "up");
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (appView != null) {
                appView.postMessage("volumeButton", "down");
            }
        }

        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Rebuilt by initPopupWindow every time the menu opens, so the notification label reflects the
	 * current preference.
	 */
	private PopupWindow mPopupWindow;
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
			mPopupWindow.showAtLocation( appView.getMainContentView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		return false;
	}
	
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(GameBaseActivity.this).inflate( R.layout.popup_window_layout, null);
		
		contentView.findViewById(R.id.menu_item_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appView.clearCache(true);
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		
		View closeNotiView = contentView.findViewById(R.id.menu_item_close_noti);
		TextView close_noti_title = (TextView) closeNotiView.findViewById(R.id.menu_item_close_noti_title);
		closeNotiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the inverse of the current stored value, so each tap flips notifications
				// between closed and open.
				PreferenceManager.getDefaultSharedPreferences(GameBaseActivity.this).edit().putBoolean(
						Const.SHARE_PREFERENCES_CLOSE_NOTIFY, !CommonUtils.isUserCloseNotify(GameBaseActivity.this)).apply();
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		// The label offers the opposite of the current state: "turn notifications on" when the
		// user has closed them, "turn them off" otherwise.
		if (CommonUtils.isUserCloseNotify(GameBaseActivity.this)) {
			close_noti_title.setText("打开消息通知");
		} else {
			close_noti_title.setText("关闭消息通知");
		}
		
		mPopupWindow = new PopupWindow( contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		// Focusable and touchable outside, with a background drawable set, so a tap outside or the
		// back key dismisses the popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared on every prepare, so only the single refresh item (id 2) remains.
		// The "menu" item added in onCreateOptionsMenu never shows.
		menu.clear();
		menu.add(0, 2, 0, "刷新");
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("menu");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is reported as handled, and nothing is done for it here.
		super.onOptionsItemSelected(item);
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (appView != null) {
			// Forwarded so plugins that started other activities, such as payment or login
			// screens, can receive their results through the view.
			appView.onActivityResult(requestCode, resultCode, intent);			
		}
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
}
