/*
 * Answers storage questions: whether external storage is mounted, and whether the file system
 * holding a directory keeps at least 10 MB free. A single instance is kept, holding the context
 * from the first getInstance call.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageHelper {

	private Context mContext;

	private static StorageHelper mInstance = null;

	private StorageHelper(Context context) {
		mContext = context;
	}

	public static StorageHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StorageHelper(context);
		}
		return mInstance;
	}

	public boolean isSDCardAvailable() {
		// Read-only mounts report a different state, so they give false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private static final long sMaxDownloadDataDirSize = 10 * 10 * 1024 * 1024; // 100MB

	private static final long sDownloadDataDirLowSpaceThreshold = 10 * 1024 * 1024; // 10MB

	public void verifySpace(int offset, String dirPath, long maxDownloadDirSize) {
		File dirFile = new File(dirPath);
		if (dirFile.exists()) {
			findSpace(dirFile, maxDownloadDirSize);
		}
	}

	private synchronized boolean findSpace(File directory, long sizeIncrease) {
		// A zero size short-circuits to true without querying the file system.
		if (sizeIncrease == 0) {
			return true;
		}
		long availableBytes = getAvailableBytesInFileSystemAtGivenRoot(directory);

		// Enough space only while the available bytes stay above the low-space threshold
		if (availableBytes >= sDownloadDataDirLowSpaceThreshold) {
			return true;
		}

		return false;
	}

	private long getAvailableBytesInFileSystemAtGivenRoot(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// put a bit of margin (in case creating the file grows the system by a
		// few blocks)
		long availableBlocks = (long) stat.getAvailableBlocks() - 4;
		// Example: 4096-byte blocks with 1000 available give 996 * 4096 = 4,079,616 bytes, below
		// the 10 MB threshold.
		return stat.getBlockSize() * availableBlocks;
	}
}
