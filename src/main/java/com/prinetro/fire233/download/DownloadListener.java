/*
 * Callbacks a download uses to report progress, completion, an error code and its paused state.
 */
package com.prinetro.fire233.download;

public interface DownloadListener {
    public void onProgress(long current, long length);

    public void onSuccess(DownloadBaseInfo downloadInfo);

    public void onError(String errorCode);

    public void onPause(DownloadThread.State state);
}
