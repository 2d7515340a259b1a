/*
 * Downloads one URL into a local file on a background thread using HTTP GET. It resumes a partly
 * written file when an ETag is known, and reports progress, pause, success or error to an optional
 * listener. run hands off to runInternal, which builds a State from the base info and repeats
 * executeDownload until it returns; each redirect is a RetryDownload that forces another pass.
 * executeDownload prepares the file, sends the request, checks the status and headers, then
 * transferData appends the body in 256-byte chunks. State carries the stream, byte counts, ETag
 * and redirect count across passes. Any StopRequestException ends the run with its finalStatus.
 */
package com.prinetro.fire233.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.prinetro.fire233.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * The listener is optional: every callback is guarded by a null check, so the two-argument
 * constructor runs silently.
 */
public class DownloadThread extends Thread {
    public static final String TAG = "DownloadThread";
    
    /**
     * Compared against State.mDestination, which defaults to 0, the external value.
     */
    public static final int DESTINATION_EXTERNAL = 0;
	public static final int DESTINATION_INTERNAL = 1;
	
	/**
	 * Also caps the transient-failure budget in getFinalStatusForHttpError, since both are
	 * measured against mRedirectCount.
	 */
	public static final int MAX_REDIRECTS = 5;
    /**
     * Compared against mRedirectCount, not a separate retry counter, when a 503 arrives.
     */
    public static final int MAX_RETRIES = 5;
    /**
     * Retry-After bounds are in seconds; handleServiceUnavailabel clamps to them before converting
     * to milliseconds.
     */
    public static final int MIN_RETRY_AFTER = 30;
    public static final int MAX_RETRY_AFTER = 24 * 60 * 60; // max of 24 hours

    /**
     * Progress is reported only when both this byte step and the millisecond gap below are
     * exceeded.
     */
    public static final int MIN_PROGRESS_STEP = 4096;
    public static final int MIN_PROGRESS_TIME = 1500;
    private Context mContext;
    private DownloadBaseInfo mBaseInfo;
    /**
     * Volatile because stopCurrentDownload runs on another thread and the transfer loop must see
     * the write.
     */
    private volatile boolean mPause;

	private DownloadListener mDownloadListener = null;

	public DownloadThread(DownloadBaseInfo baseInfo, Context context) {
		mBaseInfo = baseInfo;
		mContext = context;
	}

	public DownloadThread(DownloadBaseInfo baseInfo,
			DownloadListener mDownloadListener, Context context) {
		this.mBaseInfo = baseInfo;
		this.mDownloadListener = mDownloadListener;
		mContext = context;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			runInternal();
		} catch (Exception e) {

		}
	}

	private void runInternal() {
		// State copies the base info, so progress and redirects in this run never change
		// mBaseInfo's own fields.
		State state = new DownloadThread.State(mBaseInfo);
		Log.d(TAG, "Initiating request for download " + state.mRequestUri);
		// Kept when a Throwable other than StopRequestException escapes, e.g. the
		// IllegalStateException thrown for HTTP 416.
		int finalStatus = DownloadStatus.STATUS_UNKNOWN_ERROR;
		String errMsg = null;//handle error with notifying UI thread
		// Open connection and follow any redirects until we have a useful
        // response with body.
        AndroidHttpClient client = null;
        try {
        	boolean finished = false;
        	// One client serves every redirect pass and is closed only in the outer finally.
        	client = AndroidHttpClient.newInstance("", mContext);
        	while (!finished) {
        		HttpGet request = null;
        		try {
            		// Rebuilt each pass from mRequestUri, which handleRedirect updates before
            		// throwing RetryDownload.
            		request = new HttpGet(state.mRequestUri);
                    executeDownload(state, client, request);
                    finished = true;
                } catch (RetryDownload exc) {
                    // fall through
                	exc.printStackTrace();
                } finally {
                    if (request != null) {
                    	// Runs after every pass, success included, so each request's connection is
                    	// released before the next one.
                    	request.abort();
                    }
                }
        	}
        	// Also reached when executeDownload returns early because the file already had
        	// mTotalBytes bytes.
        	finalStatus = DownloadStatus.STATUS_SUCCESS;
		} catch (StopRequestException e) {
			errMsg = e.getMessage();
			finalStatus = e.finalStatus;
			Log.d(TAG, "Stop Request Exception: message:" + errMsg + " finalStatus:" + finalStatus);
		} catch (Throwable e) {
			errMsg = e.getMessage();
			Log.d(TAG, "Unknown exception:message:" + errMsg + "finalStatus:" + finalStatus);
		} finally {
			if (client != null) {
                client.close();
            }
			// The file stream is closed before the listener is told the outcome, so onSuccess sees
			// the finished file.
			cleanupDestination(state, finalStatus);
			notifyDownloadCompleted(finalStatus, state, errMsg);
		}
	}
	
	private void cleanupDestination(State state, int finalStatus) {
		closeDestination(state);
	}

	/**
	 * Any status other than STATUS_SUCCESS, a pause included, is delivered through onError with
	 * the exception's message.
	 */
	private void notifyDownloadCompleted(int finalStatus, State state, String errMsg) {
		if (finalStatus == DownloadStatus.STATUS_SUCCESS) {
			if(mDownloadListener != null) 
				mDownloadListener.onSuccess(mBaseInfo);
		} else {
			if(mDownloadListener != null) 
				mDownloadListener.onError(errMsg);
		}
	}

	private void executeDownload(State state, AndroidHttpClient client, HttpGet request) throws RetryDownload, StopRequestException {
		InnerState innerState = new InnerState();
        // Each read fills at most 256 bytes, so progress and pause checks happen at that
        // granularity.
        byte data[] = new byte[256];
        InputStream entityStream = null;

		// Must come before addRequestHeaders, because it decides mContinuingDownload and
		// mCurrentBytes, which the Range header uses.
		setupDestinationFile(state, innerState);
		addRequestHeaders(state, request);
        // Example: a resumed file of 1000 bytes with a stored total of 1000 skips the request
        // entirely. A fresh run starts at 0 against a total of -1, so it never matches.
        if (state.mCurrentBytes == state.mTotalBytes) {
        	Log.d(TAG, "download already complete");
        	return;
        }
        
    	checkConnectivity();//check network link
        HttpResponse response = sendRequest(state, client, request);
        // Throws RetryDownload on a followed redirect and StopRequestException for anything other
        // than 200 (fresh) or 206 (resumed).
        handleExceptionalStatus(state, innerState, response);
        
        Log.d(TAG, "received response for" + state.mRequestUri);
        
        // On a fresh run this opens a truncating stream. On a resume the stream stays null and
        // writeDataToDestination opens one in append mode.
        processResponseHeaders(state,innerState, response);
        entityStream = openResponseEntity(state, response);
        transferData(state, innerState, data, entityStream);
	}

	/**
	 * Leaves only at end of stream or by exception; a pause or lost network stops it between
	 * chunks.
	 */
	private void transferData(State state, InnerState innerState, byte[] data, InputStream entityStream) throws StopRequestException {
		for (;;) {
            int bytesRead = readFromResponse(state, innerState, data, entityStream);
            if (bytesRead == -1) { // success, end of stream already reached
                handleEndOfStream(state, innerState);
                return;
            }

            // mGotData and the byte counter are set only after a read actually returned data.
            state.mGotData = true;
            writeDataToDestination(state, data, bytesRead);
            // Counted after the write succeeds, so a failed write is never included in
            // mCurrentBytes.
            state.mCurrentBytes += bytesRead;
            reportProgress(state, innerState);
    	
    		checkConnectivity();
    		// A stop request takes effect only after the current chunk is written, and ends the
    		// run with STATUS_CANCELED.
    		checkPauseOrCanceled(state);
        }
	}

	private int readFromResponse(State state, InnerState innerState, byte[] data,
			InputStream entityStream) throws StopRequestException {

		try {
			return entityStream.read(data);
		} catch (IOException ex) {
			// Bytes already on disk without an ETag cannot be continued safely with If-Match and
			// Range, so this read error is final.
			if (cannotResume(state)) {
				String message = "while reading response: " + ex.toString() + ", can't resume interrupted download with no ETag";
				throw new StopRequestException(message, ex, DownloadStatus.STATUS_CANNOT_RESUME);
			} else {
				throw new StopRequestException("while reading response: " + ex.toString(), ex, getFinalStatusForHttpError(state));
			}
		}
	}

	private void writeDataToDestination(State state, byte[] data, int bytesRead) throws StopRequestException {
        // Each pass either returns after the write or throws, so the body runs once.
        while (true) {
            try {
            	// Opened lazily in append mode for resumed downloads, whose stream
            	// setupDestinationFile closed again.
            	if (state.mSteam == null) {
                    state.mSteam = new FileOutputStream(state.mFileName, true);
				}
                state.mSteam.write(data, 0, bytesRead);
                return;
            } catch (FileNotFoundException ex) {
				throw new StopRequestException(ex.toString(), ex, DownloadStatus.STATUS_FILE_ERROR); 
            } catch (IOException ex) {
				throw new StopRequestException("while writing destination file: " + ex.toString(), ex, DownloadStatus.STATUS_FILE_ERROR);
            } finally {
            	switch (state.mDestination) {
				case DESTINATION_EXTERNAL:

					break;
				case DESTINATION_INTERNAL:

				default:
					break;
				}
            }
        }
    }
	
	private boolean cannotResume(State state) {
        // Example: 0 bytes stored is always resumable; 500 bytes with no ETag is not.
        return state.mCurrentBytes > 0 && state.mHeaderETag == null;
    }

	private void handleEndOfStream(State state, InnerState innerState) throws StopRequestException {
        // Checked only when Content-Length was read, which excludes chunked responses and resumed
        // runs. Example: a length of 5000 with the stream ending at 4800 fails here.
        boolean lengthMismatched = (innerState.mHeaderContentLength != null)
                && (state.mCurrentBytes != Long.parseLong(innerState.mHeaderContentLength));
        if (lengthMismatched) {
            if (cannotResume(state)) {
                throw new StopRequestException("mismatched content length",
                                                DownloadStatus.STATUS_CANNOT_RESUME);
            } else {
                throw new StopRequestException("close socket before end of file",
                                                getFinalStatusForHttpError(state));
            }
        }
    }

	private void checkConnectivity() throws StopRequestException {
		if (!CommonUtils.isNetworkConnected(mContext)) {
            throw new StopRequestException("network not ok", 
                            DownloadStatus.STATUS_NETWORK_ERROR);
		}
	}
	
	/**
	 * Only raises the flag, which is never cleared in this class, so a stopped thread cannot
	 * continue. Nothing is checked until the transfer loop reaches its next chunk.
	 */
	public void stopCurrentDownload() {
		mPause = true;
	}
	
	public void downloadInBackground() {
		mBaseInfo.inBackground = true;
	}
	
	private void checkPauseOrCanceled(State state) throws StopRequestException {
		if (mPause) {
			if (mDownloadListener != null) {
				// Receives the live State, so the listener sees mCurrentBytes, mTotalBytes and
				// mHeaderETag at the moment of stopping.
				mDownloadListener.onPause(state);
			}
			throw new StopRequestException("stop downlaod", 
					DownloadStatus.STATUS_CANCELED);
		}
	}

	private void setupDestinationFile(State state, InnerState inner) throws StopRequestException {
        if (!TextUtils.isEmpty(state.mFileName)) {
            Log.d(TAG, "file name:" + state.mFileName);
        }
        
        File f = new File(state.mFileName);
        // A leftover file is resumed only when an ETag is known. An empty file is simply
        // discarded. A non-empty file with no ETag is deleted and the run fails. Without a
        // non-empty file, the download starts from the first byte, whatever offset was stored.
        state.mContinuingDownload = false;
        state.mCurrentBytes = 0;
        if (f.exists()) {
        	long fileLenth = f.length();
        	if(fileLenth == 0) {
        		Log.d(TAG, "file is exist but file length is 0 , fileName:" + state.mFileName);
        		f.delete();
        	} else if (!TextUtils.isEmpty(state.mHeaderETag)) {
                Log.d(TAG, "resuming download for file " + state.mFileName);
                
                try {
                	state.mSteam = new FileOutputStream(state.mFileName, true);
                } catch (FileNotFoundException exc) {
                	throw new StopRequestException("resume file stream not exist", DownloadStatus.STATUS_FILE_ERROR);
                }
                // The offset comes from the real file length, not the stored count. Example:
                // stored 900 but file 1200 gives a Range of bytes=1200-.
                state.mCurrentBytes = fileLenth;
                state.mContinuingDownload = true;
        	} else {
                f.delete();
                throw new StopRequestException("unable to resume download",
                                                DownloadStatus.STATUS_CANNOT_RESUME);
        	}
        } 
        
        // Guarantees mSteam is null on return, so later steps open their own stream.
        if (state.mSteam != null) {
            closeDestination(state);
        }
    }

	private HttpResponse sendRequest(State state, AndroidHttpClient client, HttpGet request) throws StopRequestException {
		try {
            // An IOException maps to a network error; an IllegalArgumentException from the client
            // maps to an HTTP data error.
            return client.execute(request);
        } catch (IOException ex) {
			throw new StopRequestException("network error while trying to execute request: "
					+ ex.toString(), ex, DownloadStatus.STATUS_NETWORK_ERROR);
		} catch (IllegalArgumentException ex) {
			throw new StopRequestException("network error while trying to execute request: "
                    + ex.toString(), ex, DownloadStatus.STATUS_HTTP_DATA_ERROR);
		}
	}
	

	private void handleExceptionalStatus(State state, InnerState inner,
			HttpResponse response) throws StopRequestException, RetryDownload {
		
		int statusCode = response.getStatusLine().getStatusCode();
        // handleServiceUnavailabel always throws, so the checks below are skipped. Once
        // mRedirectCount reaches 5, a 503 ends as final status 503 via handleOtherStatus.
        if (statusCode == 503 && state.mRedirectCount < MAX_RETRIES) {
            handleServiceUnavailabel(state, response);
        }
        // handleRedirect returns only when Location is missing; the status then reaches
        // handleOtherStatus as an unhandled redirect.
        if (statusCode == 301 || statusCode == 302 ||
                        statusCode == 303 || statusCode == 307) {
            handleRedirect(state, response, statusCode);
        }

        Log.d(TAG, "received status " + statusCode);
        // A resumed request sends Range, so the server must answer 206. A plain 200 would resend
        // the file from the start.
        int expectedStatus = state.mContinuingDownload ? 206 : 200;
        if (statusCode != expectedStatus) {
            handleOtherStatus(state, inner, statusCode);
		} // else success - no need to do anything

	}
	
	private void handleServiceUnavailabel(State state, HttpResponse response) throws StopRequestException {
        Log.d(TAG, "got HTTP response code 503");
        state.mCountRetry = true;
        Header header = response.getFirstHeader("Retry-After");
        if (header != null) {
            Log.d(TAG, "Retry-After :" + header.getValue());
            // A negative value ends at 0 with no jitter and no conversion.
            try {
                state.mRetryAfter = Integer.parseInt(header.getValue());
            } catch (NumberFormatException ex) {
                // an HTTP date is not parsed: the delay starts from 0 and is raised below
            }
            if (state.mRetryAfter < 0) {
                state.mRetryAfter = 0;
            } else {
                if (state.mRetryAfter < MIN_RETRY_AFTER) {
                    state.mRetryAfter = MIN_RETRY_AFTER;
                } else if (state.mRetryAfter > MAX_RETRY_AFTER) {
                    state.mRetryAfter = MAX_RETRY_AFTER;
                }
                // Example: Retry-After 10 is raised to 30, gains a random 0 to 30 seconds (say
                // 17), then becomes 47000 ms.
                state.mRetryAfter += new Random(SystemClock.uptimeMillis()).nextInt(MIN_RETRY_AFTER + 1);
                state.mRetryAfter *= 1000;
            }
        }
        throw new StopRequestException("got 503 Service Unavailable, will retry later",
                        DownloadStatus.STATUS_WAITING_TO_RETRY);
	}

	private void handleRedirect(State state, HttpResponse response, int statusCode) throws StopRequestException, RetryDownload {
		Log.d(TAG, "got HTTP redirect " + statusCode);
        // Checked before incrementing, so five redirects are followed and the sixth fails.
        if (state.mRedirectCount >= MAX_REDIRECTS) {
            throw new StopRequestException("too many redirect", DownloadStatus.STATUS_TOO_MANY_REDIRECTS);
        }
        Header header = response.getFirstHeader("Location");
        if (header == null) {
            return;
        }
        Log.d(TAG, header.getValue());
        String newUri;
		try {
			// A relative Location such as ../next is resolved against the current request URI.
			newUri = new URI(state.mRequestUri).resolve(new URI(header.getValue())).toString();
		} catch (URISyntaxException e) {
			throw new StopRequestException("Couldn't resolve redirect URI", DownloadStatus.STATUS_HTTP_DATA_ERROR);
		}
        ++state.mRedirectCount;
        state.mRequestUri = newUri;
        if (statusCode == 301 || statusCode == 303) {
            // use the new URI for all future requests (should a retry/resume be necessary)
            state.mNewUri = newUri;
        }
        // Caught by the loop in runInternal, which issues a fresh HttpGet to the new mRequestUri.
        throw new RetryDownload(); // use the new URI for this request
	}
	
	/**
	 * retry the download with new URI
	 */
	private class RetryDownload extends Throwable {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Always throws. A 416 raises IllegalStateException, which ends as STATUS_UNKNOWN_ERROR. A 4xx
	 * or 5xx becomes the final status as is, e.g. 404. A 200 on a resume becomes
	 * STATUS_CANNOT_RESUME.
	 */
	private void handleOtherStatus(State state, InnerState inner, int statusCode) throws StopRequestException {
		int finaleStatus;
        if (statusCode == 416) {
            // range request failed. it should never fail.
            throw new IllegalStateException("Http Range request failure: " 
                    + "totalBytes = " + state.mTotalBytes + 
                    ", bytes recvd so far: " + state.mCurrentBytes);
        } else if (isStatusError(statusCode)) {
            finaleStatus = statusCode;
        } else if (statusCode >= 300 && statusCode < 400) {
            finaleStatus = DownloadStatus.STATUS_UNHANDLED_REDIRECT;
        } else if (state.mContinuingDownload && statusCode == 200) {
            finaleStatus = DownloadStatus.STATUS_CANNOT_RESUME;
        } else {
            finaleStatus = DownloadStatus.STATUS_UNHANDLED_HTTP_CODE;
        }
        
        throw new StopRequestException("http error " + statusCode, finaleStatus);
	}
	
	private void processResponseHeaders(State state,InnerState inner,
			HttpResponse response) throws StopRequestException {
		
		// A resume keeps the stored ETag and the existing bytes, so headers are not re-read and
		// the file is not truncated.
		if (state.mContinuingDownload) {
            return;
        }
		
		readResponseHeaders(state, inner, response);
		
		// Passes baseFilePath, so the destination directory exists before the stream below is
		// opened.
		DownloadUtils.generateSaveFile(mContext, mBaseInfo.baseFilePath, state.mFileName, 
				inner.mHeaderContentLength != null ? 
						Long.parseLong(inner.mHeaderContentLength) : 0);
		
        try {
            // Not in append mode: any earlier content is discarded for a fresh download.
            state.mSteam = new FileOutputStream(state.mFileName);
        } catch (FileNotFoundException exc) {
            throw new StopRequestException("while opening destination file:" + exc.toString(),
                            exc, DownloadStatus.STATUS_FILE_ERROR);
        }
        checkConnectivity();
	}

	private void readResponseHeaders(State state, InnerState inner, HttpResponse response) throws StopRequestException {
		Header header = response.getFirstHeader("Content-Disposition");
        if (header != null) {
            inner.mHeaderContentDisposition = header.getValue();
        }
        header = response.getFirstHeader("Content-Location");
        if (header != null) {
            inner.mHeaderContentLocation = header.getValue();
        }
        header = response.getFirstHeader("ETag");
        if (header != null) {
            // Stored so a later resume can send it as If-Match.
            state.mHeaderETag = header.getValue();
        }
        String transferEncoding = null;
        header = response.getFirstHeader("Transfer-Encoding");
        if (header != null) {
            transferEncoding = header.getValue();
        }
        // Content-Length is used only when no Transfer-Encoding is present; otherwise mTotalBytes
        // stays unknown. A non-numeric value throws NumberFormatException, ending as
        // STATUS_UNKNOWN_ERROR.
        if (transferEncoding == null) {
            header = response.getFirstHeader("Content-Length");
            if (header != null) {
                inner.mHeaderContentLength = header.getValue();
                state.mTotalBytes = Long.parseLong(inner.mHeaderContentLength);
            }
        }
	}

	private InputStream openResponseEntity(State state, HttpResponse response) throws StopRequestException {
		try {
            return response.getEntity().getContent();
        } catch (IOException ex) {
            throw new StopRequestException("while getting entity: " + ex.toString(), ex,
                            getFinalStatusForHttpError(state));
        }
	}

    /**
     * No network gives WAITING_FOR_NETWORK. Under 5 redirects gives WAITING_TO_RETRY. Otherwise
     * the result is HTTP_DATA_ERROR.
     */
    private int getFinalStatusForHttpError(State state) {
        if (!CommonUtils.isNetworkConnected(mContext)) {
            return DownloadStatus.STATUS_WAITING_FOR_NETWORK;
        } else if (state.mRedirectCount < MAX_REDIRECTS) {
            state.mCountRetry = true;
            return DownloadStatus.STATUS_WAITING_TO_RETRY;
        } else {
            return DownloadStatus.STATUS_HTTP_DATA_ERROR;
        }
    }

    /**
     * Close errors are only printed, so cleanup in finally never replaces the run's final status;
     * mSteam is nulled only after a successful close.
     */
    private void closeDestination(State state) {
        try {
            if (state.mSteam != null) {
            	state.mSteam.close();
            	state.mSteam = null;
				
			}
        } catch (IOException ex) {
			ex.printStackTrace();
        }
    }
    
    private void addRequestHeaders(State state, HttpGet request) {
    	// With If-Match, a server whose entity changed answers 412 instead of 206, and that
    	// becomes the final status. Range bytes=N- asks for everything from offset N on.
    	if(state.mContinuingDownload) {
			if (state.mHeaderETag != null) {
	            request.addHeader("If-Match", state.mHeaderETag);
	        }
	        request.addHeader("Range", "bytes=" + state.mCurrentBytes + "-");
    	}
	}
    
    /**
     * Report download progress through the listener if necessary.
     */
    private void reportProgress(State state, InnerState inner) {
        long now = SystemClock.elapsedRealtime();
        // Both tests are strict. Example: 17 chunks of 256 bytes (4352) after more than 1.5 s
        // trigger one onProgress.
        if (state.mCurrentBytes - state.mBytesNotified> MIN_PROGRESS_STEP
                && now - state.mTimeLastNotification > MIN_PROGRESS_TIME) {
            state.mBytesNotified = state.mCurrentBytes;
            state.mTimeLastNotification = now;
            
            if(mDownloadListener != null) {
				mDownloadListener.onProgress(state.mCurrentBytes, state.mTotalBytes);
            }
        }
    }
    
    /**
     * stores the information about the status of the current response
     * 
     */
    private static class InnerState {
        /**
         * Kept as text and parsed wherever a number is needed; null means no length check at end
         * of stream.
         */
        public String mHeaderContentLength;
        public String mHeaderContentDisposition;
        public String mHeaderContentLocation;
    }
    
    /**
     * State for the entire run() method.
     */
    static public class State extends DownloadBaseInfo {
        public String mNewUri;
        /**
         * Never assigned in this class, so it stays 0 (DESTINATION_EXTERNAL).
         */
        public int mDestination;
        public String mOriginMd5;
        public boolean mCountRetry = false;
        /**
         * Seconds while parsed, milliseconds after handleServiceUnavailabel finishes.
         */
        public int mRetryAfter = 0;
        /**
         * Counts followed redirects; it also decides whether a transient failure becomes
         * WAITING_TO_RETRY.
         */
        public int mRedirectCount = 0;
        
        public String mFileName;
        /**
         * Null between steps, except for the truncating stream processResponseHeaders opens on a
         * fresh run.
         */
        public FileOutputStream mSteam;
        
        public String mRequestUri;
        public String mHeaderETag;
        public boolean mGotData;
        /**
         * -1 means unknown, e.g. for chunked responses.
         */
        public long mTotalBytes = -1;
        public long mCurrentBytes = 0;
        public boolean mContinuingDownload = false;
        public long mBytesNotified = 0;
        public long mTimeLastNotification = 0;
        
        public State(DownloadBaseInfo baseInfo) {
            // Plain concatenation, so baseFilePath must end with a separator, as DownloadUtils'
            // roots do.
            mFileName = baseInfo.baseFilePath + baseInfo.baseFileName;
            mRequestUri = baseInfo.baseUrl;
            mOriginMd5 = baseInfo.baseFileMD5;
            baseFileName = baseInfo.baseFileName;
            baseFilePath = baseInfo.baseFilePath;
            baseUrl = baseInfo.baseUrl;
            // Resume fields are taken only with an ETag. setupDestinationFile then replaces
            // mCurrentBytes with the file's real length, or resets to a fresh start.
            if (!TextUtils.isEmpty(baseInfo.headerETag)) {
            	mHeaderETag = baseInfo.headerETag;
            	mCurrentBytes = baseInfo.currentBytes;
            	mTotalBytes = baseInfo.totalBytes;
            	mContinuingDownload = true;
            }
        }

    }
    
    private boolean isStatusError(int statusCode) {
        return (statusCode >= 400 && statusCode < 600);
    }
    
    /**
     * Codes sit in an HTTP-like range. Since handleOtherStatus can return a raw 4xx or 5xx code,
     * callers may see both these constants and HTTP codes.
     */
    public static class DownloadStatus {
        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_WAITING_TO_RETRY = 194;
        public static final int STATUS_WAITING_FOR_NETWORK = 195;
        public static final int STATUS_SUCCESS = 200;

        public static final int STATUS_CANNOT_RESUME = 489;
        public static final int STATUS_TOO_MANY_REDIRECTS = 497;
        
        public static final int STATUS_NETWORK_ERROR = 488;
        public static final int STATUS_CANCELED = 490;
        public static final int STATUS_UNKNOWN_ERROR = 491;
        public static final int STATUS_FILE_ERROR = 492;
        public static final int STATUS_UNHANDLED_REDIRECT = 493;
        public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
        public static final int STATUS_HTTP_DATA_ERROR = 495;
        public static final int STATUS_HTTP_EXCEPTION = 496;
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;
    }
    
    /**
     * An inner class, so it is created only through a DownloadThread instance. finalStatus carries
     * the outcome to runInternal.
     */
    public class StopRequestException extends Exception {
    	public int finalStatus;
    	public StopRequestException(String message, int finalStatus) {
    		super(message);
    		this.finalStatus = finalStatus;
    	}
    	
    	public StopRequestException(String message, Throwable th, int finalStatus) {
    		super(message, th);
    		this.finalStatus = finalStatus;
    	}
    }
}
