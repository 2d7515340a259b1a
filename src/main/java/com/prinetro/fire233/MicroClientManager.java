/*
 * Drives the start-up of a web game hosted by MainActivity as a chain of Task objects fed back
 * into startTask, where each handler does one step and often yields an Observable of the next
 * Task. The chain begins at startMicroClient: the XML config is parsed into the MCConfig singleton
 * and pushed into GameSDKAndroid, and a version check may send the user into downloading or
 * installing an update APK. The configured open type then picks the X5 check or a plain open,
 * while a separate xwalk branch requests, downloads, resumes or installs a package and keeps its
 * progress in SharedPreferences. Steps report progress through changeCurrentState to one optional
 * listener, and downloads go to DownloadService through Intents carrying "intent_*" extras.
 */
package com.prinetro.fire233;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.prinetro.fire233.download.DownloadService;
import com.prinetro.fire233.download.DownloadUtils;
import com.prinetro.fire233.model.PauseDownloadInfo;
import com.prinetro.fire233.model.VersionCheck;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.utils.ApiRequest;
import com.prinetro.fire233.utils.CommonUtils;
import com.prinetro.fire233.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 微客户端管理类
 */

public class MicroClientManager {

    /**
     * Ten days in milliseconds: 10*24*60*60*1000 = 864,000,000, computed in int arithmetic (below
     * the int limit) and widened to long; checkLastRequest treats a saved request younger than
     * this as still usable.
     */
    public static final long XWALK_VERSION_LAST_REQUEST_INTERVAL = 10 * 24 * 60 * 60 * 1000;

    /**
     * Action codes that startTask dispatches on; each Task carries one, and the payload it needs
     * depends on the code.
     */
    public static final int MICRO_CLIENT_TASK_INIT = 0;
    public static final int MICRO_CLIENT_TASK_REQUEST_USER_VERSION = 1;       //请求用户版本升级
    public static final int MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST = 2;        //验证上次的请求信息
    public static final int MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD = 3;         //开始下载用户安装包
    public static final int MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD = 4;         //开始下载xwalk
    public static final int MICRO_CLIENT_TASK_START_INSTALL = 5;         //开始安装xwalk
    public static final int MICRO_CLIENT_TASK_START_GAME_NORMAL = 6;         //开始启动普通游戏
    public static final int MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START = 7;        //检查x5环境并且启动游戏
    public static final int MICRO_CLIENT_TASK_START_GAME_X5 = 8;       //开始启动x5游戏
    public static final int MICRO_CLIENT_TASK_REQUEST_XWALK = 9;        //请求xwalk版本升级
    public static final int MICRO_CLIENT_TASK_PAUSE_DOWNLOAD = 16;        //暂停下载
    public static final int MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND = 17;        //后台下载
    public static final int MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD = 18;        //恢复xwalk下载
    public static final int MICRO_CLIENT_TASK_START_GAME_XWALK = 19;         //开始启动xwalk游戏


    /**
     * Values handed to the listener through changeCurrentState; one run can report several in a
     * row, for example REQUEST_UPDATE and then SHOW_START_GAME_BUTTON back to back.
     */
    public static final int MICRO_CLIENT_STATE_IDLE = 0;
    public static final int MICRO_CLIENT_STATE_INIT = 1;
    public static final int MICRO_CLIENT_STATE_REQUEST_UPDATE = 2;
    public static final int MICRO_CLIENT_STATE_UPDATE_DOWNLOAD = 3;
    public static final int MICRO_CLIENT_STATE_INSTALL = 4;
    public static final int MICRO_CLIENT_STATE_OPEN_GAME = 5;
    public static final int MICRO_CLIENT_STATE_CHECK_LOCAL = 6;
    public static final int MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD = 7;
    public static final int MICRO_CLIENT_STATE_XWALK_DOWNLOAD = 8;
    public static final int MICRO_CLIENT_STATE_SHOW_START_GAME_BUTTON = 9;

    public static final int MICRO_CLIENT_TYPE_USE_NORMAL = 1;
    public static final int MICRO_CLIENT_TYPE_USE_X5 = 2;
    public static final int MICRO_CLIENT_TYPE_USE_XWALK = 3;

    //----- 打开游戏的方式 -----
    public static final int OPEN_GAME_TYPE_NORMAL = 1;
    /**
     * getOpenGameTypeFromConfig maps the config string onto these: "webview" to NORMAL, "x5" to
     * X5, any other non-empty text to XWALK, and null or empty to NORMAL.
     */
    public static final int OPEN_GAME_TYPE_X5 = 2;
    public static final int OPEN_GAME_TYPE_XWALK = 3;

    /**
     * The hosting activity, used as a Context for services, preferences and resources, and
     * directly for finish() and loadUrl().
     */
    private MainActivity mContext;

    private MicroClientStatusChangeListener mMicroClientStatusChangeListener;

    /**
     * Last state passed to changeCurrentState; only that method writes it.
     */
    private int mCurrentState = MICRO_CLIENT_STATE_IDLE;

    /**
     * Read inside the map of isX5EnvironmentReady, which runs on the timer's scheduler thread
     * rather than the caller's, hence volatile; initX5 sets it to true.
     */
    private volatile boolean isX5Ready = false;
    /**
     * One-shot guard shared by startGameImmediately and startGameImmediatelyWithUrl: whichever
     * runs first sets it, and every later call to either returns at once for the life of this
     * manager.
     */
    private boolean isGameOpened = false;

    public MicroClientManager(MainActivity main) {
        this.mContext = main;
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener mMicroClientStatusChangeListener) {
        this.mMicroClientStatusChangeListener = mMicroClientStatusChangeListener;
    }

    /**********************************
     * 微端状态变化接口
     **********************************/
    public interface MicroClientStatusChangeListener {
        /**
         * Called synchronously from changeCurrentState on whatever thread made the change, which
         * is the main thread or an RxJava io thread depending on the branch of startTask.
         */
        void onMicroClientStatusChange(int status);
    }

    /********************************************************
     * 流程开始函数
     * 首先应该进行MCConfig的初始化，确定所包含的类型
     *********************************************************/
    public void startMicroClient() {
        // Entry point of the chain; INIT fills MCConfig, which the later handlers read.
        startTask(new Task(MICRO_CLIENT_TASK_INIT));
    }

    public void startTask(Task task) {
        // INIT runs initMCConfig synchronously on the caller's thread, because the config work
        // happens before Observable.just is built; only the final subscriber hops to an io thread.
        if (task.getTaskAction() == MICRO_CLIENT_TASK_INIT) {
            // The returned Observable is not subscribed; the call matters only for initX5 setting
            // isX5Ready to true early.
            isX5EnvironmentReady();
            initMCConfig().map(new Func1<MCConfig, Integer>() {
                @Override
                public Integer call(MCConfig mcConfig) {
                    return getOpenGameTypeFromConfig(mcConfig);
                }
            }).doOnNext(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    changeCurrentState(MICRO_CLIENT_STATE_INIT);     //改变当前状态
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    // Only NORMAL and X5 go on to the version request; XWALK ends the chain here.
                    // Because of observeOn(io), the next startTask and its two state changes run
                    // on an io thread.
                    if (integer == OPEN_GAME_TYPE_NORMAL || integer == OPEN_GAME_TYPE_X5) {
                        startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
                    }
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_USER_VERSION) {      //请求用户版本升级
            // Both states are reported before the request is sent, so the listener sees them
            // immediately rather than after the network reply.
            changeCurrentState(MICRO_CLIENT_STATE_REQUEST_UPDATE);
            changeCurrentState(MICRO_CLIENT_STATE_SHOW_START_GAME_BUTTON);
            // The network call runs on io and the next-task decision on the main thread; the
            // resulting Task, such as START_UPDATE_DOWNLOAD or CHECK_X5_ENVIRONMENT_AND_START,
            // re-enters startTask.
            requestVersionCheck().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<VersionCheck, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(VersionCheck versionCheckData) {
                            Log.i("sss", "update task verson:" + versionCheckData);
                            return handleVersionCheckResult(versionCheckData);
                        }
                    }).subscribe(new Action1<Task>() {
                @Override
                public void call(Task task) {
                    Log.i("sss", "update task newTask:" + task.getTaskAction());
                    startTask(task);
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD) {      //开始下载用户安装包
            changeCurrentState(MICRO_CLIENT_STATE_UPDATE_DOWNLOAD);
            // Task data must be the update URL String, which is how handleVersionCheckResult
            // builds this Task.
            startUpdateDownload((String) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_NORMAL) {
            //todo: 提示用户下载失败没有网络？
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START) {      //检查x5环境并且启动游戏
            // subscribeOn(newThread) moves only the subscription; the timer inside
            // isX5EnvironmentReady ticks on its own scheduler, and the result comes back to the
            // main thread before the next Task starts.
            isX5EnvironmentReady().flatMap(new Func1<Boolean, Observable<Task>>() {
                @Override
                public Observable<Task> call(Boolean isX5Ready) {
                    return handleX5EnvironmentResult(isX5Ready);
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Task>() {
                        @Override
                        public void call(Task task) {
                            changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
                            startTask(task);
                        }
                    });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_X5) {      //开始启动x5游戏
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            // Loads the configured index URL inside MainActivity with the X5 core instead of
            // opening a separate game view.
            startGameImmediatelyWithUrl(OPEN_GAME_TYPE_X5, MCConfig.getInstance().getMcIndexUrl());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST) {      //验证上次的请求信息
            // VERIFY_LAST_REQUEST, like PAUSE_DOWNLOAD, DOWNLOAD_BACKGROUND and START_GAME_XWALK,
            // is never created in this class and arrives only through a public startTask call.
            // With no scheduler set, the preference reads and the next startTask run on the
            // caller's thread.
            checkLastRequest().flatMap(new Func1<Boolean, Observable<Task>>() {
                @Override
                public Observable<Task> call(Boolean hasLast) {
                    return handleLastRequest(hasLast);
                }
            }).doOnNext(new Action1<Task>() {
                @Override
                public void call(Task task) {
                    changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
                }
            }).subscribe(new Action1<Task>() {
                @Override
                public void call(Task task) {
                    startTask(task);
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_XWALK) {   //请求下载xwalk升级
            // Uses the same endpoint as the version check; REQUEST_XWALK_DOWNLOAD is reported only
            // after the reply arrives, just before the next Task starts.
            requestXwalkDownload().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<VersionCheck, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(VersionCheck versionCheckData) {
                            return handleXwalkDownloadResult(versionCheckData);
                        }
                    }).subscribe(new Action1<Task>() {
                @Override
                public void call(Task task) {
                    changeCurrentState(MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD);
                    startTask(task);
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_INSTALL) {      //开始安装xwalk
            changeCurrentState(MICRO_CLIENT_STATE_INSTALL);
            // Task data is an APK path String; in this class it comes from the
            // "last_request_local" preference via checkLastRequestLocalFile.
            startInstallApk((String) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD) {      //开始下载xwalk
            changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
            // Data is the xwalk URL and strData the request timestamp as text, which becomes part
            // of the saved file name so checkLastRequestLocalFile can match it later.
            startXwalkDownload((String) task.getTaskData(), task.getTaskStrData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_PAUSE_DOWNLOAD) {      //暂停下载
            // Pause and background only send a typed Intent to DownloadService and report no state
            // change.
            stopDownloadXWalk();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND) {      //后台下载
            downloadXwalkBackground();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD) {      //恢复xwalk下载
            changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
            // Data must be a PauseDownloadInfo, as built by verifyLastDownloadInfo.
            resumeLastPausedDownload((PauseDownloadInfo) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_XWALK) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            // startGameImmediately acts only on NORMAL and X5, so with XWALK it opens nothing but
            // still sets isGameOpened, which blocks any later start.
            startGameImmediately(OPEN_GAME_TYPE_XWALK);
        }

    }

    /**
     * 获取配置文件信息
     */
    public Observable< MCConfig > initMCConfig() {
        // Parses the config into the MCConfig singleton; every getInstance() call below reads that
        // parsed state, so the parse has to come first.
        new MCConfigXmlParser().parse(mContext);
        MCConfig mMCConfig = MCConfig.getInstance();

        // 微信
        MCConfig.MCShareItem wxShareItem = MCConfig.getInstance().getShareItem("wx");
        // Each share SDK is set up only when its item ("wx", "weibo", "qq") is present in the
        // config.
        if (wxShareItem != null) {
            GameSDKAndroid.initWX(wxShareItem.getId(), wxShareItem.getKey());
        }
        // 微博
        MCConfig.MCShareItem weiboShareItem = MCConfig.getInstance().getShareItem("weibo");
        if (weiboShareItem != null) {
            GameSDKAndroid.initWeibo(weiboShareItem.getId(), weiboShareItem.getCallback(), weiboShareItem.getScope());
        }
        // QQ
        MCConfig.MCShareItem qqShareItem = MCConfig.getInstance().getShareItem("qq");
        if (qqShareItem != null) {
            GameSDKAndroid.initQQ(qqShareItem.getId(), qqShareItem.getScope());
        }

        // The game id stored here is what checkConfigOK later tests to decide whether the config
        // must be loaded again.
        GameSDKAndroid.setMicroClientInfo(MCConfig.getInstance().getMcName(), MCConfig.getInstance().getMcAppVersion(), MCConfig.getInstance()
                .getMcGameId(), MCConfig.getInstance().getMcAppId(), MCConfig.getInstance().getMcCoreType(), MCConfig.getInstance()
                .getMcOpenGameType());

        //保存渠道信息
        GameSDKAndroid.setMicroClientPtName(MCConfig.getInstance().getMcPtName());

        //保存icon的resId
        int resId = mContext.getResources()
                .getIdentifier(MCConfig.getInstance().getIconName() + MCConfig.getInstance().getIconSuffix(),
                        MCConfig.getInstance().getIconType(), mContext
                                .getPackageName());
        GameSDKAndroid.setIcon(resId);

        // All work above has already run when this returns; the Observable only wraps the
        // singleton so it can be chained.
        return Observable.just(mMCConfig);
    }

    /**
     * 根据配置文件中的类型，获取打开游戏的方式
     */
    public Integer getOpenGameTypeFromConfig(MCConfig mcConfig) {
        // The equals checks are exact and case-sensitive. Example: "x5" gives 2, "X5" or
        // "crosswalk" gives 3, "" or null gives 1.
        if (mcConfig == null || TextUtils.isEmpty(mcConfig.getMcOpenGameType())) {
            return OPEN_GAME_TYPE_NORMAL;
        }

        if (mcConfig.getMcOpenGameType().equals("webview")) {
            return OPEN_GAME_TYPE_NORMAL;
        } else if (mcConfig.getMcOpenGameType().equals("x5")) {
            return OPEN_GAME_TYPE_X5;
        } else {
            return OPEN_GAME_TYPE_XWALK;
        }
    }

    /**
     * 改变当前的状态
     */
    public void changeCurrentState(int changeState) {
        // Writes then notifies with no check for repeats, so setting the same state twice reports
        // it twice.
        mCurrentState = changeState;

        //回调状态变化接口
        if (mMicroClientStatusChangeListener != null) {
            mMicroClientStatusChangeListener.onMicroClientStatusChange(mCurrentState);
        }
    }

    /**
     * 请求版本检查接口，获得返回内容
     */
    public Observable<VersionCheck> requestVersionCheck() {
        // parseInt throws NumberFormatException for a non-numeric app or game id before any
        // Observable exists, so the exception reaches the caller of startTask directly.
        ApiRequest apiRequest = new ApiRequest<>(mContext);
        VersionCheck.Input input = new VersionCheck.Input();
        input.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
        input.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
        input.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
        input.setType(MCConfig.getInstance().getMcCoreType());
        input.setPtName(MCConfig.getInstance().getMcPtName());
        Log.i("sss", "update:" + MCConfig.getInstance().getMcAppId() + " " + MCConfig.getInstance().getMcGameId() + " "
                + MCConfig.getInstance().getMcPtName());
        // The URL is the config key "apkUpdateUrl" (default null); the raw ApiRequest result is
        // cast to Observable<VersionCheck>.
        return (Observable<VersionCheck>) apiRequest.callApiWithRx(MCConfig.getInstance()
                .getString("apkUpdateUrl", null), input, VersionCheck.class);
    }

    /*********************************************
     * 请求版本检查
     * 如果需要更新应用，则直接进入用户下载安装流程
     * 判断用户安装包是否下载过，并且下载完成了
     * 如果已经下载完成了，那么直接启动安装安装流程
     * 否则开始下载用户安装包
     ********************************************/
    public Observable<Task> handleVersionCheckResult(VersionCheck versionCheckData) {
        Log.i("sss", "update handleVersionCheckResult1 :" + versionCheckData);
        // A null reply skips the update check and goes straight to open-type routing.
        if (versionCheckData != null) {
            Log.i("sss", "update handleVersionCheckResult :" + versionCheckData.data.toString());
            VersionCheck.VersionCheckData checkData = versionCheckData.data;

            //如果需要强制更新，并且版本为新，并且安装包不匹配当前客户端版本
            if (checkData.is_force == 1
                    && checkData.getIsNew() == 1
                    && CommonUtils.compareVersion(MCConfig.getInstance().getMcAppVersion(), checkData.game_version)) {
                String updateUrl = checkData.getUpdateurl();
                if (!TextUtils.isEmpty(updateUrl)) {
                    // The name comes from the same helper startUpdateDownload uses, in the same
                    // root directory, so the file checked here is the one an earlier download of
                    // this URL was given.
                    String fileName = CommonUtils.getSaveFileNameFromUrl(updateUrl);
                    if (!TextUtils.isEmpty(fileName)) {
                        File updateApkFile = new File(DownloadUtils.getLocalPathRoot(mContext), fileName);
                        // 0：未下载完成，1：下载完成
                        int isDownloadComplete = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper
                                .getUserInfoPreName(), Context.MODE_PRIVATE).getInt(fileName, 0);
                        // Example: file present with flag 1 starts the install and falls through
                        // so the game route still runs; file present with flag 0 is deleted and
                        // re-downloaded; missing file is downloaded. Returning the download Task
                        // skips the open-game routing below.
                        if (updateApkFile.exists() && isDownloadComplete == 1) {
                            //安装并不阻塞，所以仍继续后续的流程
                            startInstallApk(updateApkFile.getAbsolutePath());
                        } else {
                            if (updateApkFile.exists() && isDownloadComplete == 0) {
                                //说明之前下载了，但是没下载完，所以删掉重下
                                updateApkFile.delete();
                            }
                            return Observable.just(new Task(MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD, updateUrl));
                        }
                    }
                }
            }
        }

        //todo 再根据启动的方式打开相应的游戏方式
        if (MCConfig.getInstance().getMcOpenGameType().equals("x5")) {
            //todo 在使用xwalk的情况下还需要考虑lastRequest的回退情况
            return Observable.just(new Task(MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START));
        } else if (MCConfig.getInstance().getMcOpenGameType().equals("webview")) {
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL));
        } else if (MCConfig.getInstance().getMcOpenGameType().equals("x5")) {
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL));
        } else {
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL));
        }
    }

    /**
     * 开始用户apk下载
     */
    public void startUpdateDownload(String updateUrl) {
        // Asks DownloadService to start a download of the URL into the DownloadUtils root under
        // the URL-derived file name.
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.START_SERVICE_TYPE_START);
        intent.putExtra("intent_url", updateUrl);
        intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mContext));
        intent.putExtra("intent_name", CommonUtils.getSaveFileNameFromUrl(updateUrl));
        mContext.startService(intent);
    }

    /**********************************************************
     * 马上开始为游戏启动
     *********************************************************/
    public void startGameImmediately(int openType) {
        Log.i("sss", "update startGameImmediately");
        if (isGameOpened) {
            return;
        }
        isGameOpened = true;

        // 内核类型：0 系统webview，1 xwalk，2 x5
        if (openType == OPEN_GAME_TYPE_NORMAL) {
            GameSDKAndroid.openGameView(mContext, MCConfig.getInstance().getMcIndexUrl(),
                    MCConfig.getInstance().getMcCoreType().equals(Config.MC_CORE_TYPE_XWALK) ? 1 :
                            0, false);
            // Closes MainActivity once the separate game view has been requested.
            mContext.finish();
        } else if (openType == OPEN_GAME_TYPE_X5) {
            GameSDKAndroid.openGameView(mContext, MCConfig.getInstance().getMcIndexUrl(),
                    MCConfig.getInstance().getMcCoreType().equals(Config.MC_CORE_TYPE_XWALK) ? 1 :
                            2, false);
            mContext.finish();
        }
    }

    public void startGameImmediatelyWithUrl(int openType, String url) {
        Log.i("sss", "update startGameImmediatelyWithUrl");
        if (isGameOpened) {
            return;
        }
        isGameOpened = true;

        if (openType == OPEN_GAME_TYPE_NORMAL) {
            // Unlike startGameImmediately, the page loads into MainActivity itself, so the
            // activity stays open.
            checkConfigOK();
            mContext.loadUrl(url, GameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW, false);
        } else if (openType == OPEN_GAME_TYPE_X5) {
            checkConfigOK();
            mContext.loadUrl(url, GameBaseFactory.HGameCoreType.X5_WEB_VIEW, false);
        }
    }

    public void checkConfigOK() {
        // initMCConfig's Observable is discarded here, but its work runs synchronously, so the SDK
        // values are set anyway.
        if (TextUtils.isEmpty(GameSDKAndroid.gethGameMicroClientGameId())) {
            initMCConfig();
        }
    }

    /**************************************************
     * 确认x5环境检查
     *************************************************/
    public Observable<Boolean> isX5EnvironmentReady() {
        initX5();
        // timer(0, 1000 ms) emits tick 0 at once; take(1) keeps only that tick and stops the
        // periodic timer, and last() passes on that single value, the flag initX5 has just set.
        return Observable.timer(0, 1000, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        Log.e("TEST", "time " + aLong + ":" + System.currentTimeMillis());
                        return isX5Ready;
                    }
                }).take(1).last();
    }

    /**
     * Only sets the flag; its caller ignores the returned Observable.
     */
    private Observable<Boolean> initX5() {
        //加快x5的ready状态
        isX5Ready = true;
        return Observable.just(true);
    }

    /**************************************************
     * 确认x5环境检查，之后启动游戏
     *************************************************/
    public Observable<Task> handleX5EnvironmentResult(Boolean isX5Ready) {
        // true leads to START_GAME_X5, false to START_GAME_NORMAL.
        if (isX5Ready) {
            //可以进行x5启动
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_GAME_X5));
        } else {
            //不可以进行x5启动，那么按照普通启动或者xwalk
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL));
        }
    }

    /**************************************************
     * 确认上次请求的整体流程时间
     * 如果时间大于10天，那么重新请求
     * 否则继续之前的流程
     * 如果上次请求的文件存在，开始安装流程
     * 如果上次请求的文件不存在，开始下载流程并且开始替换文件
     *************************************************/
    public Observable<Boolean> checkLastRequest() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences
                (mContext, SharedPreferencesHelper.getUserInfoPreName(),
                        Context.MODE_PRIVATE);
        // Example: saved 5 days ago gives 432,000,000 < 864,000,000, so true; 11 days gives
        // 950,400,000, so false; 0 (never saved) is false.
        long lastRequestTime = sharedPreferences.getLong("last_request_time", 0);
        if (lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime < XWALK_VERSION_LAST_REQUEST_INTERVAL) {
            return Observable.just(true);
        } else {
            return Observable.just(false);
        }
    }

    public Observable<Task> handleLastRequest(boolean haveLast) {
        if (haveLast) {
            // A recent request goes on to check the local file or paused download; otherwise a
            // fresh xwalk request is made.
            return checkLastRequestLocalFile();
        } else {
            return Observable.just(new Task(MICRO_CLIENT_TASK_REQUEST_XWALK));
        }
    }

    public Observable<Task> checkLastRequestLocalFile() {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences
                (mContext, SharedPreferencesHelper.getUserInfoPreName(),
                        Context.MODE_PRIVATE);
        long lastRequestTime = sharedPreferences.getLong("last_request_time", 0);
        String localFileName = sharedPreferences.getString("last_request_local", "");
        String lastDownloadInfo = sharedPreferences.getString("last_download_info", "");
        // Installs only when the saved path contains the latest request time: startXwalkDownload
        // names the file "mc_xwalk_<time>.apk", so with a time of 200, "mc_xwalk_100.apk" fails
        // and falls to resume or a new request.
        if (!TextUtils.isEmpty(localFileName) && localFileName.contains(String.valueOf(lastRequestTime))) {
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_INSTALL, localFileName));
        } else {
            // No paused download recorded, so start over with a new xwalk request.
            if (TextUtils.isEmpty(lastDownloadInfo)) {
                return Observable.just(new Task(MICRO_CLIENT_TASK_REQUEST_XWALK));
            }
            return Observable.just(verifyLastDownloadInfo(lastDownloadInfo));
        }
    }

    public Task verifyLastDownloadInfo(String lastDownloadInfo) {
        // Gson rebuilds the saved JSON into a PauseDownloadInfo; a null result means a new xwalk
        // request instead of a resume.
        PauseDownloadInfo pauseDownloadInfo = new Gson().fromJson(lastDownloadInfo, PauseDownloadInfo.class);
        if (pauseDownloadInfo != null) {
            return new Task(MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD, pauseDownloadInfo);
        } else {
            return new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
        }
    }

    public void resumeLastPausedDownload(PauseDownloadInfo pauseDownloadInfo) {
        // Restarts the download with the saved URL, path and name plus the ETag and byte counts,
        // so the service gets what it needs to continue rather than start fresh.
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.START_SERVICE_TYPE_START);
        intent.putExtra("intent_url", pauseDownloadInfo.baseUrl);
        intent.putExtra("intent_path", pauseDownloadInfo.baseFilePath);
        intent.putExtra("intent_name", pauseDownloadInfo.baseFileName);
        intent.putExtra("intent_etag", pauseDownloadInfo.headerETag);
        intent.putExtra("intent_current", pauseDownloadInfo.currentBytes);
        intent.putExtra("intent_total", pauseDownloadInfo.totalBytes);
        mContext.startService(intent);
    }

    /**
     * 请求下载xwalk
     */
    public Observable<VersionCheck> requestXwalkDownload() {
        // Same endpoint and fields as requestVersionCheck, but sends the CPU architecture and no
        // ptName.
        ApiRequest apiRequest = new ApiRequest<>(mContext);
        VersionCheck.Input input = new VersionCheck.Input();
        input.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
        input.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
        input.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
        input.setType(MCConfig.getInstance().getMcCoreType());
        input.setCpu(CommonUtils.getArchTypeOfPhone(mContext));
        return (Observable<VersionCheck>) apiRequest.callApiWithRx(MCConfig.getInstance()
                .getString("apkUpdateUrl", null), input, VersionCheck.class);
    }

    /**************************************************
     * 如果请求成功，则开始下载xwalk安装包
     *************************************************/
    public Observable<Task> handleXwalkDownloadResult(VersionCheck success) {
        VersionCheck.VersionCheckData checkData = success.data;
        String downloadUrl = checkData.getXwalk_url();
        // A non-empty xwalk URL records the request and starts its download; an empty one falls
        // back to a normal start.
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The returned time is the exact value stored as last_request_time, so the file name
            // suffix and the stored time match for the contains test in checkLastRequestLocalFile.
            long currentTime = saveLastRequestInfo(checkData);
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD, downloadUrl, String.valueOf
                    (currentTime)));
        } else {
            return Observable.just(new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL));
        }
    }

    public long saveLastRequestInfo(VersionCheck.VersionCheckData checkData) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences
                (mContext, SharedPreferencesHelper.getUserInfoPreName(),
                        Context.MODE_PRIVATE);
        //保存当前时间和当前更新的地址
        long currentTime = System.currentTimeMillis();
        // Two separate apply() calls each commit asynchronously; the URL stored under
        // "last_request_url" is checkData.update_url, not the xwalk URL being downloaded.
        sharedPreferences.edit().putLong("last_request_time", currentTime).apply();
        String updateUrl = checkData.update_url;
        sharedPreferences.edit().putString("last_request_url", updateUrl).apply();
        return currentTime;
    }

    public void saveXwalkDownloadInfo(String localPath) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences
                (mContext, SharedPreferencesHelper.getUserInfoPreName(),
                        Context.MODE_PRIVATE);
        // Read back by checkLastRequestLocalFile, which counts this path only when it contains the
        // current last_request_time text.
        sharedPreferences.edit().putString("last_request_local", localPath).apply();
    }

    /*******************************************
     * 开始xwalk下载
     ******************************************/
    public void startXwalkDownload(String url, String lastRequestTime) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.START_SERVICE_TYPE_START);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mContext));
        // Example: a request time of "123" saves the file as "mc_xwalk_123.apk" in the
        // DownloadUtils root.
        intent.putExtra("intent_name", "mc_xwalk_" + lastRequestTime + ".apk");
        mContext.startService(intent);
    }

    /*******************************************
     * 开始安装apk
     ******************************************/
    public void startInstallApk(String localPath) {
        File apkFile = new File(localPath);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile = FileProvider.getUriForFile(mContext, "com.prinetro.fire233.ymxd.provider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uriForFile = Uri.fromFile(apkFile);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            // Every activity able to handle the install Intent gets read and write access to the
            // URI, so whichever installer the user picks can open the file.
            List<ResolveInfo> resInfoList = mContext.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mContext.grantUriPermission(packageName, uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止xwalk下载
     */
    public void stopDownloadXWalk() {
        Intent intent = new Intent(mContext, DownloadService.class);
        // Carries only the pause type, with no URL or file name.
        intent.putExtra("intent_type", DownloadService.START_SERVICE_TYPE_PAUSE);
        mContext.startService(intent);
    }

    /**
     * 后台下载xwalk
     */
    public void downloadXwalkBackground() {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.START_SERVICE_TYPE_BACKGROUND);
        mContext.startService(intent);
    }

    /**
     * Unit of work for startTask: the action picks the branch, taskData holds the action's payload
     * (a URL or path String, or a PauseDownloadInfo) that startTask casts, and taskStrData is read
     * only by START_XWALK_DOWNLOAD.
     */
    public static class Task {
        //打开各个网页之前的任务
        private int taskAction;
        private Object taskData;
        private String taskStrData;

        /**
         * Shorter constructors delegate to the three-argument one with the missing values left
         * null.
         */
        public Task(int action) {
            this(action, null);
        }

        public Task(int action, Object data) {
            this(action, data, null);
        }

        public Task(int action, Object data, String strData) {
            this.taskAction = action;
            this.taskData = data;
            this.taskStrData = strData;
        }

        public int getTaskAction() {
            return taskAction;
        }

        public void setTaskAction(int taskAction) {
            this.taskAction = taskAction;
        }

        public Object getTaskData() {
            return taskData;
        }

        public void setTaskData(Object taskData) {
            this.taskData = taskData;
        }

        public String getTaskStrData() {
            return taskStrData;
        }

        public void setTaskStrData(String taskStrData) {
            this.taskStrData = taskStrData;
        }
    }
}
