/*
 * Runs downloads one at a time on a background handler thread, driven by start, pause and
 * background commands sent as intents. onStartCommand turns each intent into a Message whose what
 * is the command type. ServiceHandler handles these in order on that thread: start builds a
 * DownloadBaseInfo and launches a DownloadThread, and pause or background act on the most recent
 * thread. The service is that thread's DownloadListener: progress goes out as EventBus events,
 * pause state is saved to shared preferences as JSON, and success either records the file or opens
 * an installer.
 */
package com.prinetro.fire233.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.prinetro.fire233.model.PauseDownloadInfo;
import com.prinetro.fire233.utils.SharedPreferencesHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class DownloadService  extends Service implements DownloadListener {
    private static final String TAG = "DownloadService";

    /**
     * Keys for the intent extras read in onStartCommand. They differ from the ARGS_ keys used
     * inside the handler's message bundle.
     */
    public static final String BUNDLE_URL_STRING = "intent_url";
    public static final String BUNDLE_PATH_STRING = "intent_path";
    public static final String BUNDLE_NAME_STRING = "intent_name";
    public static final String BUNDLE_ETAG_STRING = "intent_etag";
    public static final String BUNDLE_CURRENT_STRING = "intent_current";
    public static final String BUNDLE_TOTAL_STRING = "intent_total";
    public static final String BUNDLE_TYPE_STRING = "intent_type";


    /**
     * Values of the BUNDLE_TYPE_STRING extra. They are also used as Message.what, so the handler
     * branches on the same numbers.
     */
    public static final int START_SERVICE_TYPE_START = 1;
    public static final int START_SERVICE_TYPE_PAUSE = 2;
    public static final int START_SERVICE_TYPE_BACKGROUND = 3;

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    /**
     * Event posted to EventBus on each progress report. The one-argument constructor leaves both
     * sizes at 0.
     */
    public class DownloadProgressInfo {
        public float progressPercent;
        public long currentSize;
        public long fileLength;

        public DownloadProgressInfo(float percent) {
            this.progressPercent = percent;
        }

        public DownloadProgressInfo(float percent, long current, long total) {
            this.progressPercent = percent;
            this.currentSize = current;
            this.fileLength = total;
        }
    }

    @Override
    public void onProgress(long current, long length) {
        // Percent is current / length * 100 in float, so 512 of 2048 gives 25.0. If length is 0,
        // float division gives Infinity, or NaN when current is also 0, and does not throw.
        EventBus.getDefault().post(new DownloadProgressInfo((float) current / length * 100, current, length));
    }

    @Override
    public void onSuccess(DownloadBaseInfo downloadInfo) {
        Log.d(TAG, "on Success downloadInfo:" + downloadInfo.baseUrl + " ,local path:" + downloadInfo.baseFilePath +
                downloadInfo.baseFileName + " currentBytes:" + downloadInfo.currentBytes + " totalBytes:" + downloadInfo.totalBytes);

        // The path and name are joined with no separator, so baseFilePath must end in one for the
        // file to resolve as intended.
        String path = downloadInfo.baseFilePath + downloadInfo.baseFileName;
        if (!TextUtils.isEmpty(downloadInfo.baseFileName) && downloadInfo.baseFileName.contains("xwalk")) {
            SharedPreferencesHelper.getSharedPreferences(this,
                    SharedPreferencesHelper.getUserInfoPreName(),
                    Context.MODE_PRIVATE).edit().putString("last_request_local", path).apply();
            File file = new File(path);
            if (file.exists()) {
                try {
                    String command = "chmod 755 " + file.getAbsolutePath();
                    Runtime.getRuntime().exec(command);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // In the background case only a path ending in ".apk" opens the installer, and no
            // event is posted either way.
            if (downloadInfo.inBackground) {
                if (path.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                EventBus.getDefault().post(downloadInfo);
            }
        } else {

            // Other names containing "apk" get a flag value of 1 stored under the file name itself
            // before the event is posted.
            if (!TextUtils.isEmpty(downloadInfo.baseFileName) && downloadInfo.baseFileName.contains("apk")) {
                SharedPreferencesHelper.getSharedPreferences(this,
                        SharedPreferencesHelper.getUserInfoPreName(),
                        Context.MODE_PRIVATE).edit().putInt(downloadInfo.baseFileName, 1).apply();
            }
            EventBus.getDefault().post(downloadInfo);
        }

    }

    @Override
    public void onError(String errorCode) {
        Log.d(TAG, "onError:" + errorCode);
    }

    @Override
    public void onPause(DownloadThread.State state) {
        //保存当前的下载状态
        SharedPreferences share = SharedPreferencesHelper.getSharedPreferences(
                this,
                SharedPreferencesHelper.getUserInfoPreName(),
                Context.MODE_PRIVATE
        );

        // Gson turns the paused state into JSON under one key, so each pause overwrites the
        // previously saved state.
        PauseDownloadInfo info = new PauseDownloadInfo(state);
        Gson gson = new Gson();
        String s = gson.toJson(info);

        Log.e("onPause", s);
        share.edit().putString("last_download_info", s).apply();
    }

    private DownloadThread mCurrentThread;

    @Override
    public void onCreate() {
        super.onCreate();

        // All messages are handled one after another on this background-priority thread, so
        // starting a download never blocks the main thread.
        HandlerThread thread = new HandlerThread("Update", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        // Stops the handler thread; messages still queued are not handled.
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // restarted by the system after its process was killed: there is no task to run
            return super.onStartCommand(intent, flags, startId);
        }
        // An intent with no type extra is treated as a start command.
        int type = intent.getIntExtra(BUNDLE_TYPE_STRING, START_SERVICE_TYPE_START);
        if (type == START_SERVICE_TYPE_START) {
            //开始下载的任务
            String url = intent.getStringExtra(BUNDLE_URL_STRING);
            String path = intent.getStringExtra(BUNDLE_PATH_STRING);
            String name = intent.getStringExtra(BUNDLE_NAME_STRING);
            String etag = intent.getStringExtra(BUNDLE_ETAG_STRING);
            long current = intent.getLongExtra(BUNDLE_CURRENT_STRING, 0);
            long total = intent.getLongExtra(BUNDLE_TOTAL_STRING, 0);
            // A start command without a non-empty URL is dropped and no download begins.
            if (url != null && url.length() > 0) {
                Message message = mServiceHandler.obtainMessage(START_SERVICE_TYPE_START);
                message.arg1 = startId;
                Bundle data = new Bundle();
                data.putString(ARGS_URL_STRING, url);
                data.putString(ARGS_SAVE_PATH, path);
                data.putString(ARGS_SAVE_NAME, name);
                data.putString(ARGS_ETAG, etag);
                data.putLong(ARGS_CURRENT, current);
                data.putLong(ARGS_TOTAL, total);
                message.setData(data);

                mServiceHandler.sendMessage(message);
            }
        } else if (type == START_SERVICE_TYPE_PAUSE) {
            //暂停下载的任务
            Message message = mServiceHandler.obtainMessage(START_SERVICE_TYPE_PAUSE);
            mServiceHandler.sendMessage(message);
        } else if (type == START_SERVICE_TYPE_BACKGROUND) {
            Message message = mServiceHandler.obtainMessage(START_SERVICE_TYPE_BACKGROUND);
            mServiceHandler.sendMessage(message);
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == START_SERVICE_TYPE_START) {
                // Waits up to about one second before starting the download. While it waits, the
                // handler thread is blocked, so pause or background commands sent meanwhile run
                // only after the new thread exists.
                long msDelay = 1000;

                long expire = System.currentTimeMillis() + msDelay;
                while (System.currentTimeMillis() < expire) {
                    synchronized (this) {
                        try {
                            // The wait is at least 1 ms, because wait(0) would block until
                            // notified. Any exception, including an early wakeup, is ignored.
                            wait(Math.max(1, expire - System.currentTimeMillis()));
                        } catch (Exception e) {

                        }
                        Bundle data = message.getData();
                        String url = data.getString(ARGS_URL_STRING);
                        String path = data.getString(ARGS_SAVE_PATH);
                        String name = data.getString(ARGS_SAVE_NAME);
                        String etag = data.getString(ARGS_ETAG);
                        long current = data.getLong(ARGS_CURRENT);
                        long total = data.getLong(ARGS_TOTAL);

                        DownloadBaseInfo downloadBaseInfo = new DownloadBaseInfo();
                        downloadBaseInfo.baseFileName = name;
                        downloadBaseInfo.baseFilePath = path;
                        downloadBaseInfo.baseUrl = url;
                        downloadBaseInfo.headerETag = etag;
                        downloadBaseInfo.currentBytes = current;
                        downloadBaseInfo.totalBytes = total;

                        // Each start replaces this reference, so pause and background commands
                        // reach only the most recently started thread.
                        mCurrentThread = new DownloadThread(downloadBaseInfo, DownloadService.this,
                                getApplicationContext());
                        mCurrentThread.start();
                        // Leaves the timing loop after one pass, so the download is started once
                        // however the wait ended.
                        break;

                    }
                }
            } else if (message.what == START_SERVICE_TYPE_PAUSE) {
                if (mCurrentThread != null) {
                    mCurrentThread.stopCurrentDownload();
                }
            } else if (message.what == START_SERVICE_TYPE_BACKGROUND) {
                if (mCurrentThread != null) {
                    mCurrentThread.downloadInBackground();
                }
            }
        }
    }

    /**
     * Keys in the message bundle that carry start-command data from onStartCommand to the handler.
     */
    public static final String ARGS_URL_STRING = "url_string";
    public static final String ARGS_SAVE_PATH = "save_path";
    public static final String ARGS_SAVE_NAME = "save_name";
    public static final String ARGS_ETAG = "etag";
    public static final String ARGS_CURRENT = "current";
    public static final String ARGS_TOTAL = "total";



}
