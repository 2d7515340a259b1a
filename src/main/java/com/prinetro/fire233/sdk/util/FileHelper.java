/*
 * Provides static file helpers: MIME type lookup through a content resolver or the file extension,
 * copy and move, deletion of single files or of a folder's entries, renaming, building a save path
 * with a storage check, and MD5 validation. copyFile and renameFile clear an existing destination
 * through deleteFile before writing to it. Most errors come back as boolean results and printed
 * stack traces instead of exceptions, so callers must check return values to notice a failure.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    private static final String TAG = "FileHelper";

    public static String getMimeType(String url, Context context) {
        String type = null;

        Uri uri = Uri.parse(url);

        if (url.startsWith("content://")) {
            type = context.getContentResolver().getType(uri);
        } else {
            type = getMimeTypeForExtension(uri.getPath());
        }

        return type;
    }


    public static String getMimeTypeForExtension(String path) {
        // Check that the path is valid
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String extension = null;

        // Extract the extension after the last dot
        int last_dot = path.lastIndexOf('.');
        // The last dot wins, so archive.tar.gz yields gz; a path with no dot returns null.
        if (last_dot != -1) {
            extension = path.substring(last_dot + 1);
        }
        if (extension == null) {
            return null;
        }

        // Lower case the extension for the MimeTypeMap
        extension = extension.toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    /**
     * Requires an existing regular file at origin, else returns false; copies in 1024-byte chunks
     * until read returns -1, and any FileNotFoundException or IOException ends in false instead of
     * being thrown.
     */
    public static boolean copyFile(String origin, String des, boolean isMove) {
        File originfile = new File(origin);
        if (!originfile.exists()) {
            LOG.e(TAG, "on copyFileorigin file is a directory");
            return false;
        }
        if (originfile.isDirectory()) {
            LOG.e(TAG, "on copyFileorigin file is a directory");
            return false;
        }
        File desfile = new File(des);
        boolean isCopySuc = true;
        if (desfile.exists()) {
            // Its result is not checked; opening a FileOutputStream on the path would overwrite
            // the file anyway.
            deleteFile(des);
        }
        int byteCount = 0;
        byte[] buffer = new byte[1024];
        FileInputStream originStream = null;
        try {
            originStream = new FileInputStream(originfile);
            FileOutputStream desStream = null;
            try {
                desStream = new FileOutputStream(desfile);
                try {
                    while (true) {
                        byteCount = originStream.read(buffer, 0, buffer.length);
                        if (byteCount == -1) break;
                        desStream.write(buffer, 0, byteCount);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isCopySuc = false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isCopySuc = false;
            } finally {
                if (originStream != null) {
                    try {
                        originStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (desStream != null) {
                    try {
                        desStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isCopySuc = false;
        } finally {
            if (originStream != null) {
                try {
                    originStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A move removes the origin only once the copy succeeded.
        if (isMove && isCopySuc) {
            // The result of this delete is not folded into the return value, so a move whose
            // origin could not be removed still returns true.
            deleteFile(origin);
        }

        return isCopySuc;
    }

    public static boolean copyFile(String origin, String des) {
        return copyFile(origin, des, false);
    }

    /**
     * Returns true when the file is absent or was deleted; false when File.delete() fails or throws.
     */
    public static boolean deleteFile(String filePath) {
        // Starts true so that a path that does not exist counts as deleted.
        boolean deleteSuc = true;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                deleteSuc = file.delete();
            }
        } catch (Exception e) {
            deleteSuc = false;
            e.printStackTrace();
        }
        return deleteSuc;
    }

    /**
     * Deletes only the folder's direct entries and ignores each deleteFile result, so it returns
     * true even when an entry stays, such as a non-empty subdirectory. A missing or non-directory
     * path also returns true; false comes only from an exception, e.g. folder.list() returning
     * null.
     */
    public static boolean deleteFolderFiles(String folderPath) {
        boolean deleteSuc = true;
        try {
            File folder = new File(folderPath);

            if (folder.exists() && folder.isDirectory()) {
                String[] files = folder.list();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(new File(folder, files[i]).getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deleteSuc = false;
        }

        return deleteSuc;
    }

    public static boolean deleteFolderFilesWithFilters(String folderPath, String[] filters) {
        boolean deleteSuc = true;
        try {
            File folder = new File(folderPath);

            if (folder.exists() && folder.isDirectory()) {
                String[] files = folder.list();
                for (int i = 0; i < files.length; i++) {
                    boolean findFilter = false;
                    for (String filter : filters) {
                        // Names are lower-cased before the suffix test but filters are not, so a
                        // filter of .png matches A.PNG while .PNG matches nothing.
                        if (files[i].toLowerCase().endsWith(filter)) {
                            findFilter = true;
                            break;
                        }
                    }
                    if (findFilter) {
                        deleteFile(new File(folder, files[i]).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deleteSuc = false;
        }

        return deleteSuc;
    }

    /**
     * Does nothing when origin is missing; otherwise removes dest first and discards the renameTo
     * result, so a failed rename goes unreported.
     */
    public static void renameFile(String origin, String dest) {
        File from = new File(origin);
        File to = new File(dest);
        if (from.exists()) {
            if (to.exists()) {
                deleteFile(dest);
            }
            from.renameTo(to);
        }
    }


    public static String generateSaveFile(Context ctx, String folderPath, String fileName, long size) {
        // fileName is appended as is, so folderPath must end with a separator: /data/dl/ plus
        // a.apk gives /data/dl/a.apk.
        String fileDstPath = folderPath + fileName;
        File dir = new File(folderPath);
        // mkdir creates only the last level and its result is ignored, so parent folders must
        // already exist.
        dir.mkdir();

        //verify space
        StorageHelper.getInstance(ctx).verifySpace(0, folderPath, size);
        return fileDstPath;
    }

    public static boolean fileValid(String fullPath, String md5) {
        // A null or empty path fails before any MD5 work.
        if (TextUtils.isEmpty(fullPath)) {
            return false;
        }

        return MD5Helper.checkMD5(fullPath, md5);
    }
}
