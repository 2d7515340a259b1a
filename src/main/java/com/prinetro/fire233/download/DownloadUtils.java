/*
 * Chooses a cache directory for downloaded files: the app's external cache when external storage
 * is mounted and usable, else internal cache. Both roots end with a separator. generateSaveFile
 * creates the directory before a download writes into it.
 */
package com.prinetro.fire233.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadUtils {
	/**
	 * mkdirs creates missing parents. Its result is not checked, so a failure appears later as
	 * STATUS_FILE_ERROR when the stream opens.
	 */
	public static void generateSaveFile(Context context, String fileDir, String fileName, long totalLenth) throws DownloadThread.StopRequestException {
		File file = new File(fileDir);
		file.mkdirs();
	}
	
	public static String getLocalPathRoot(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED);
		boolean storegeIsRead = Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED_READ_ONLY);
		if (sdCardExist && !storegeIsRead) {
			String localPathRoot = getExternalLocalPathRoot(context);
			File localPath = new File(localPathRoot);
			// A path that is not yet created or not accessible fails this test and falls back to
			// internal cache.
			if (localPath.canRead() && localPath.canWrite()) {
				return localPathRoot;
			}
		}
		return getInternalLocalPathRoot(context);
	}
	
	public static String getExternalLocalPathRoot(Context context) {
		File pathFile = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the path is
		// built by hand.
		if (pathFile == null) {
			return Environment.getExternalStorageDirectory() + "/Android/data/"
					+ context.getPackageName() + "/cache/";
		} else {
			return pathFile.getPath() + File.separator;
		}
	}

	public static String getInternalLocalPathRoot(Context context) {
		return context.getCacheDir().getPath() + File.separator;
	}
}
