/*
 * Runs the launch screen. It asks for privacy consent, then for phone-state permission, then
 * starts the SDKs and a MicroClientManager whose status reports drive the on-screen progress. The
 * order is fixed: onCreate sets up the views, privacyCheck shows the dialog or skips it,
 * checkPermissionXX requests the permission or skips it, and init starts the SDKs. Once init has
 * registered this activity with EventBus, status changes arrive through onMicroClientStatusChange,
 * and download progress and finished downloads arrive through the two onEventMainThread methods.
 * The escXwalkDownload flag links the start button to the download handler, and mHandle delays
 * showing that button.
 */
package com.prinetro.fire233;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.tencent.smtt.sdk.QbSdk;
import com.prinetro.fire233.download.DownloadBaseInfo;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.privacy.AppUtil;
import com.prinetro.fire233.privacy.PrivacyDialog;
import com.prinetro.fire233.privacy.SPUtil;
import com.prinetro.fire233.sdk.GameBaseActivity;
import com.prinetro.fire233.sdk.adn.RewardVideo;
import com.prinetro.fire233.sdk.browser.cache.GameCache;
import com.prinetro.fire233.sdk.plugin.GameCpsPromotoReport;
import com.prinetro.fire233.sdk.util.MsaOaidUtils;
import com.prinetro.fire233.sdk.util.ThirdDataReport;
import com.prinetro.fire233.utils.NetworkUtils;
import com.prinetro.fire233.view.RoundCornerProgressBar;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends GameBaseActivity implements MicroClientManager.MicroClientStatusChangeListener{
	/**
	 * Message code that mHandle answers by showing the start button; it is posted only by
	 * showStartGameButtonWithDelay.
	 */
	private static int SHOW_START_GAME = 1;

	private String mGameUrl;
	private ImageView mImageScreenView;
	private RelativeLayout mProgressInfoView;
	private TextView mProgressInfoTitle;
	private TextView mProgressInfoMessage;
	private TextView mStartGameButton;
	private MicroClientManager mMicroClientManager;
	/**
	 * Set to true only when the start button is tapped; after that, a finished download no longer
	 * starts an install task.
	 */
	private boolean escXwalkDownload = false;
	/**
	 * Holds the fake progress loop so that stopProgressLoop and onDestroy can cancel it.
	 */
	private Subscription mSubscription;

	// 进度图
	private RoundCornerProgressBar mProgressInfoProgress;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * showStartGameButton runs on the UI thread.
	 */
	protected Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SHOW_START_GAME){
				showStartGameButton();
			}
		}
	};

	/**
	 * Version code of the installed app, compared with versionCode, which is the version stored
	 * when consent was last answered.
	 */
	private long currentVersionCode;
	private long versionCode;
	private String SP_PRIVACY = "sp_privacy";
	private String SP_VERSION_CODE = "sp_version_code";
	private String SP_PERMISSION_FLAG = "sp_permission_flag";
	private boolean isCheckPrivacy = false;

	/**
	 * The stored consent is reused only if it was accepted and was given for this exact version.
	 * For example, consent given at version 5 followed by an update to 6 shows the dialog again.
	 */
	private void privacyCheck(){
		currentVersionCode = AppUtil.getAppVersionCode(this);
		// The default must be 0L, not 0, because the cast to long needs a Long stored or returned.
		versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);
		isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
		if(isCheckPrivacy && versionCode == currentVersionCode) {
			checkPermissionXX(this);
		}else{
			showPrivacy();//隐私协议
		}
	}

	private void showPrivacy(){
		PrivacyDialog dialog = new PrivacyDialog(this);
		TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
		TextView btn_exit = dialog.findViewById(R.id.btn_exit);
		TextView btn_enter = dialog.findViewById(R.id.btn_enter);
		dialog.show();
		String tips = getResources().getString(R.string.privacy_tips);
		String key1 = getResources().getString(R.string.privacy_tips_key1);
		String key2 = getResources().getString(R.string.privacy_tips_key2);
		// Both keys must occur in tips, because indexOf returns -1 otherwise and setSpan needs a
		// valid start offset.
		int key1Start = tips.indexOf(key1);
		int key2Start = tips.indexOf(key2);
		SpannableString spannableString = new SpannableString(tips);
		// Each key phrase gets a color, a 14dp size (the true flag means dip units) and a click
		// span. The first key opens the terms page and the second opens the privacy page.
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_title)), key1Start, key1Start + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_title)), key2Start, key2Start + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(14,true), key1Start, key1Start + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(14,true), key2Start, key2Start + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent server = new Intent(getApplicationContext(),WebInstructionsActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				server.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				server.putExtra("name",getResources().getString(R.string.opt_terms));
				server.putExtra("url","https://cdn.game-portal.example/landpages/template/yhxy.html");
				getApplicationContext().startActivity(server);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the link text free of the default underline, so it is marked only by
				// color.
				ds.setUnderlineText(false);
			}
		}, key1Start, key1Start + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent server = new Intent(getApplicationContext(),WebInstructionsActivity.class);
				server.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				server.putExtra("name",getResources().getString(R.string.opt_privacy));
				server.putExtra("url","https://cdn.game-portal.example/landpages/template/yszc.html");
				getApplicationContext().startActivity(server);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, key2Start, key2Start + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// LinkMovementMethod is what routes taps to the ClickableSpans, and the transparent
		// highlight hides the tap flash.
		tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
		tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
		tv_privacy_tips.setText(spannableString);
		//设置宽度为屏宽的80%
		Display display=getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		// For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
		lp.width=(int)(display.getWidth()*0.8); //设置宽度
		dialog.getWindow().setAttributes(lp);
		// Exiting records a refusal for the current version, so the next launch shows the dialog
		// again, and then closes the activity.
		btn_exit.setOnClickListener(view -> {
			dialog.dismiss();
			SPUtil.put(MainActivity.this,SP_VERSION_CODE, currentVersionCode);
			SPUtil.put(MainActivity.this,SP_PRIVACY, false);
			finish();
		});
		// Accepting stores true with the current version, so privacyCheck skips the dialog until
		// the version code changes.
		btn_enter.setOnClickListener(view -> {
			dialog.dismiss();
			SPUtil.put(MainActivity.this,SP_VERSION_CODE, currentVersionCode);
			SPUtil.put(MainActivity.this,SP_PRIVACY, true);
			checkPermissionXX(this);
		});
	}

	/**
	 * Starts RewardVideo, works out the app id for AppLog, starts AppLog with the given channel,
	 * copies the id into ThirdDataReport and sends an "init" report.
	 */
	private void initToutiaoData(Activity activity, String channel){
		//头条初始化
		RewardVideo.getInstance(activity).init();

		ApplicationInfo appInfo = null;
		int toutiao_app_id = 0;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is absent, so a missing meta-data entry ends in
			// the same fallback as a failed lookup.
			toutiao_app_id = appInfo.metaData.getInt("TOUTIAO_APP_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Zero means no id was read, so the built-in default is used instead.
		if(toutiao_app_id==0){
			toutiao_app_id = 150186;
		}

		PackageManager pm = getPackageManager();
		String app_name = getApplicationInfo().loadLabel(pm).toString();

		Log.i("Man", "ad_toutiao_app_id:"+toutiao_app_id+" channel:"+channel);
		InitConfig config = new InitConfig(String.valueOf(toutiao_app_id), channel);
		config.setUriConfig(0);
		// Routes AppLog's own log lines to logcat through MLogger.
		config.setLogger(new MLogger());
		config.setLogEnable(true); // 开启日志
		config.setEnablePlay(true);

		AppLog.init(this, config);

		// The same numeric id, stored as a string for the report helper.
		ThirdDataReport.report_appid = toutiao_app_id+"";
		ThirdDataReport.report_appkey = "";

		//上报初始化
		GameCpsPromotoReport.sendReportLog(activity, "init", "");
	}

	/**
	 * The window features must be requested before setContentView, or the framework throws.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		//无标题
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		Log.i("sss", "version: 20230506");
		// The views must exist before privacyCheck, because the chain it starts ends in status
		// callbacks that update them.
		initMainScreenViews();

		//隐私协议并检查权限初始化
		privacyCheck();
	}

	/**
	 * The flag is saved after the first answer, whatever the outcome, so the permission is
	 * requested at most once. init runs on every branch. GameCache.hasPermission is cleared only
	 * when not every permission was granted, or when the denial is final (quick is true).
	 */
	private void checkPermissionXX(MainActivity activity){
		boolean permissionFlag = (boolean) SPUtil.get(activity, SP_PERMISSION_FLAG, false);
		if(permissionFlag){
			init(activity);
		}else{
			XXPermissions.with(this)
					// 申请读取手机状态权限
					.permission(Manifest.permission.READ_PHONE_STATE)
					.request(new OnPermission() {

						@Override
						public void hasPermission(List<String> granted, boolean all) {
							SPUtil.put(MainActivity.this,SP_PERMISSION_FLAG, true);
							if(all) {
								init(activity);
							}else{
								init(activity);
								GameCache.hasPermission = false;
							}
						}

						@Override
						public void noPermission(List<String> denied, boolean quick) {
							SPUtil.put(MainActivity.this,SP_PERMISSION_FLAG, true);
							if(quick) {
								init(activity);
								GameCache.hasPermission = false;
							}else{
								init(activity);
							}
						}
					});
		}
	}

	private void toast(String info){
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	private void init(MainActivity activity){
		// The guard keeps a second call to init from registering this activity with EventBus
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		MsaOaidUtils.initOaidSetting(this);

		// Both callbacks are empty, so nothing waits for the QbSdk core to finish starting.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		//x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(),  cb);

		GameCache.init(this);

		// The listener is attached before startMicroClient so that the first status changes reach
		// this activity.
		mMicroClientManager = new MicroClientManager(activity);
		mMicroClientManager.setMicroClientStatusChangeListener(activity);
		mMicroClientManager.startMicroClient();

		// When the HumeSDK channel is null or empty, the MCConfig app id is used as the channel.
		String channel = HumeSDK.getChannel(activity);
		if(channel==null || channel.isEmpty()){
			channel = MCConfig.getInstance().getMcAppId();
		}

		initToutiaoData(activity, channel);
	}

	/**
	 * The body is empty; the outcome of the permission request is handled by the OnPermission
	 * callback in checkPermissionXX.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with AppLog.onResume in onResume.
		AppLog.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLog.onResume(this);
	}

	private void initMainScreenViews(){
		mImageScreenView = (ImageView)findViewById(R.id.welcome_screen_image);
		mProgressInfoView = (RelativeLayout)findViewById(R.id.progress_info_view);
		mProgressInfoTitle = (TextView)findViewById(R.id.info_text_title);
		mProgressInfoMessage = (TextView)findViewById(R.id.info_text_message);
		mProgressInfoProgress = (RoundCornerProgressBar) findViewById(R.id.info_text_progress_bar);
		mStartGameButton = (TextView)findViewById(R.id.start_game);

		// The progress panel and start button start hidden; status callbacks reveal them later.
		mProgressInfoView.setVisibility(View.GONE);
		mProgressInfoTitle.setText("");
		mProgressInfoMessage.setText("");
		mProgressInfoProgress.setProgress(0);
		mStartGameButton.setVisibility(View.GONE);

		// The background is scaled only on API 16 (JELLY_BEAN) and above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			this.scaleImage(this, mImageScreenView, R.drawable.load_page);
		}
	}

	/**
	 * Scales the image to the screen width while keeping its aspect ratio, then crops equal strips
	 * from the top and bottom to fit the view's measured height. For example, a 720x1280 image on
	 * a 1080-wide screen becomes 1080x1920. A view 1800 high gives dy 60 and a 1080x1800 crop.
	 */
	private void scaleImage(final Activity context, final View view, int resourceId) {

		Point size = new Point();
		context.getWindow().getWindowManager().getDefaultDisplay().getSize(size);

		Bitmap result = BitmapFactory.decodeResource(context.getResources(),
				resourceId);
		// decodeResource returns null when the resource cannot be decoded, and then no background
		// is set.
		if (result == null) {
			return;
		}

		int newHeight = Math.round(result.getHeight() * size.x * 1.0f / result.getWidth());
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, size.x, newHeight, false);

		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Once the scaled bitmap has been recycled after the first crop, later pre-draw
				// passes keep the existing background and do no more work.
				if (scaledBitmap.isRecycled()) {
					return true;
				}

				int viewHeight = view.getMeasuredHeight();
				int dy = (scaledBitmap.getHeight() - viewHeight) / 2;
				// When the view is taller than the scaled image, dy is held at 0 and the whole
				// image is used.
				if (dy < 0) {
					dy = 0;
				}

				Bitmap result = Bitmap.createBitmap(scaledBitmap, 0, dy, scaledBitmap.getWidth(),  scaledBitmap.getHeight() - dy * 2);

				// createBitmap may return the source object itself when the region covers all of
				// it; recycling it then would break the drawable.
				if (!result.equals(scaledBitmap)) {
					scaledBitmap.recycle();
					System.gc();
				}

				Drawable drawable = new BitmapDrawable(context.getResources(), result);

				view.setBackgroundDrawable(drawable);

				// Returning true lets the current frame draw.
				return true;
			}
		});
	}

	/**
	 * Emits a tick every 500 ms on a new thread, turns each tick into a percent, and sets it on
	 * the main thread. take(100) ends the loop after 100 ticks, about 50 seconds.
	 */
	private void startProgressLoop(){
		mProgressInfoProgress.setVisibility(View.VISIBLE);
		mSubscription = Observable.timer(0, 500, TimeUnit.MILLISECONDS)
				.map(new Func1<Long, Integer>() {
					@Override
					public Integer call(Long aLong) {
						int progress = (int)(aLong * 10);
						// Tick n becomes n*10, wrapped below 100; for example, tick 12 gives 120,
						// which becomes 20. The bar therefore cycles from 0 to 90 instead of
						// stopping at 100.
						return progress>=100?progress%100:progress;
					}
				})
				.subscribeOn( Schedulers.newThread() )
				.observeOn( AndroidSchedulers.mainThread() )
				.take(100)
				.subscribe(new  Action1<Integer> () {
					@Override
					public void call(Integer progress) {
						mProgressInfoProgress.setProgress(progress);
					}});
	}

	private void stopProgressLoop(){
		if(mSubscription!=null && !mSubscription.isUnsubscribed()){
			mSubscription.unsubscribe();
		}
		// INVISIBLE, unlike GONE, keeps the bar's space in the layout.
		mProgressInfoProgress.setVisibility(View.INVISIBLE);
	}

	private void onStartDownloadProgress(float progress, float max, String text){
		mProgressInfoView.setVisibility(View.VISIBLE);
		mProgressInfoProgress.setVisibility(View.VISIBLE);
		mProgressInfoMessage.setVisibility(View.VISIBLE);
		mProgressInfoProgress.setProgress(progress);
		mProgressInfoProgress.setMax(max);
		// For example, text "" and progress 37.6 show "37  %  ".
		String totalText = text + String.valueOf((int)progress) + "  %  ";
		mProgressInfoMessage.setText(totalText);
	}

	private void onUpdateDownloadProgressTitle(float progress, long currentSize){
		mProgressInfoMessage.setVisibility(View.VISIBLE);
		String percentText = String.valueOf((int)progress) + " %  ";
		// currentSize is a byte count, divided by 1,000,000 to show decimal megabytes. Example: 52,000,000
		// gives "(52M)". The int cast applies before the division, so sizes above about 2.1 GB
		// overflow.
		percentText += "(" + String.valueOf((int)currentSize/1000/1000) + "M)";
		mProgressInfoMessage.setText(percentText);
		// The bar measures this against the max set in onStartDownloadProgress, which is 100 when
		// the update download starts.
		mProgressInfoProgress.setProgress(progress);
	}

	/**
	 * Hides the bar and the message. Callers that need them must show them after calling this, as
	 * the UPDATE_DOWNLOAD and XWALK_DOWNLOAD cases do.
	 */
	private void onChangeTitle(String text){
		mProgressInfoView.setVisibility(View.VISIBLE);
		mProgressInfoProgress.setVisibility(View.INVISIBLE);
		mProgressInfoMessage.setVisibility(View.INVISIBLE);
		mProgressInfoTitle.setText(text);
	}

	private void showStartGameButton(){
		mStartGameButton.setVisibility(View.VISIBLE);
		mStartGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set first, so that a download finishing after the tap is not sent to install.
				escXwalkDownload = true;

				// These three tasks are started in this order: pause the download, then start the game normally, then with X5.
				MicroClientManager.Task task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_PAUSE_DOWNLOAD);
				mMicroClientManager.startTask(task);

				task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_NORMAL);
				mMicroClientManager.startTask(task);

				task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_X5);
				mMicroClientManager.startTask(task);

			}
		});
	}

	private void showStartGameButtonWithDelay(long delay){
		// The delay is in milliseconds; the button appears when mHandle receives SHOW_START_GAME.
		mHandle.sendEmptyMessageDelayed(SHOW_START_GAME, delay);
	}

	private void dismissStartGameButton(){
		mStartGameButton.setVisibility(View.GONE);
		// Clearing the listener stops a hidden button from still starting tasks.
		mStartGameButton.setOnClickListener(null);
	}

	@Override
	public void onMicroClientStatusChange(int newStatus) {
		switch(newStatus){
			// 正在初始化
			case MicroClientManager.MICRO_CLIENT_STATE_INIT:
				onChangeTitle("正在初始化");
				break;

			// 请求版本更新
			case MicroClientManager.MICRO_CLIENT_STATE_REQUEST_UPDATE:
				onChangeTitle("请求版本更新");
				break;

			// 开始下载最新版本
			case MicroClientManager.MICRO_CLIENT_STATE_UPDATE_DOWNLOAD:
				onChangeTitle("下载最新版本");
				// Called after onChangeTitle, which hides the bar and message; this call shows
				// them again with a range of 0 to 100.
				onStartDownloadProgress(0, 100, "");
				break;

			// 开始安装新版本
			case MicroClientManager.MICRO_CLIENT_STATE_INSTALL:
				onChangeTitle("开始安装游戏");
				break;

			// 跳转游戏地址成功
			case MicroClientManager.MICRO_CLIENT_STATE_OPEN_GAME:
				stopProgressLoop();
				onChangeTitle("打开游戏");
				dismissStartGameButton();
				break;

			// 请求游戏地址
			case MicroClientManager.MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD:
				onChangeTitle("请求游戏");
				break;

			// 开始加载游戏
			case MicroClientManager.MICRO_CLIENT_STATE_XWALK_DOWNLOAD:
				onChangeTitle("游戏加载中");
				startProgressLoop();
				// On Wi-Fi the start button is offered after 5 seconds; the separate
				// SHOW_START_GAME_BUTTON status offers it after 6 seconds on any network.
				if(NetworkUtils.isConnectedWithWifi(this)){
					showStartGameButtonWithDelay(5*1000);
				}
				break;

			// 可以显示开始按钮
			case MicroClientManager.MICRO_CLIENT_STATE_SHOW_START_GAME_BUTTON:
				showStartGameButtonWithDelay(6*1000);
				break;

			default:
				break;
		}
	}

	/**
	 * EventBus calls onEventMainThread methods on the main thread, choosing between them by the
	 * type of the posted event.
	 */
	public void onEventMainThread(DownloadService.DownloadProgressInfo progressInfo) {
		if(progressInfo!=null){
			this.onUpdateDownloadProgressTitle(progressInfo.progressPercent, progressInfo.currentSize);
		}
	}

    public void onEventMainThread(DownloadBaseInfo baseInfo) {
        if(baseInfo!=null && !this.escXwalkDownload){
			// The path is joined without a separator, so baseFilePath must already end with one.
			String filePath = baseInfo.baseFilePath+baseInfo.baseFileName;
			MicroClientManager.Task task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_INSTALL, filePath, "xwalk");
			mMicroClientManager.startTask(task);
        }
    }

	/**
	 * Passes AppLog messages to logcat with a "toutiao:" prefix; the Throwable is not logged.
	 */
	class MLogger implements ILogger {

		@Override
		public void log(String s, Throwable throwable) {
			Log.d("MainActivity", "toutiao:"+s);

		}
	}

}
