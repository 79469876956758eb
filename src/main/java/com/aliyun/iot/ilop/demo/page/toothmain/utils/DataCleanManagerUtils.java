/*
 * Measures and empties the internal cache folder, and the external one only while external storage
 * reports MEDIA_MOUNTED. Both public methods walk the same two folders with a recursive helper,
 * and the total is turned into a readable string last.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's caches: its internal cache folder and, when external storage is
 * mounted, its external one.
 */
public class DataCleanManagerUtils {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        // Counts a null or missing folder as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles gives null for a plain file or a folder that cannot be listed, so this is
            // the leaf case: its length is its size.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Deletes what the folder holds and keeps the folder. */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Children go first, because File.delete removes a folder only once it is empty.
            child.delete();
        }
    }

    /** Bytes as B, KB, MB or GB, with two decimals above bytes: 1536 gives "1.50KB". */
    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Stops at GB, so 3 TB prints as 3072.00GB; 1023 stays "1023B" and 1024 becomes "1.00KB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + "B" : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
