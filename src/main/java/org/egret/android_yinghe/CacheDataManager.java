/*
 * Deletes everything inside the app's cache directory and, when external storage is mounted,
 * inside its external cache directory; both directories themselves are kept.
 */
package org.egret.android_yinghe;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDataManager {

    /**
     * 清空应用的缓存目录，外部存储已挂载时也清空外部缓存目录
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first, so each folder is already empty when its own delete runs.
            deleteContents(child);
            child.delete();
        }
    }
}
