/*
 * Resolves the api, mix_music, http and short-video cache directories as File objects, returning
 * null whenever their base location is unavailable. The first three sit under getAppCacheDir,
 * which prefers the external cache dir and otherwise falls back to a cache path built from the
 * package name. The short-video one sits under DCIM/xaa via getXaaDir, which needs the storage
 * permission and mounted storage. Subfolders are not created here, so callers must create them
 * before writing.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class FileStorageUtils {

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean hasStoragePermission(Context context) {
        // Below API 23 permissions are granted at install time, so the runtime check is skipped
        // and true is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
               ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static File getAppCacheDir(Context context) {
        File appCache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; without the
        // permission the result stays null too.
        if (appCache == null) {
            // 外部缓存目录不可用时改用应用私有缓存目录
            if (hasStoragePermission(context)) {
                String cacheDir = "/data/data/" + context.getPackageName() + "/cache/";
                appCache = new File(cacheDir);
                if (!appCache.exists()) {
                    appCache.mkdirs();
                }
            }
        }
        return appCache;
    }

    private static File getXaaDir(Context context) {
        if (hasStoragePermission(context)) {
            File dcimDir = getDcimDir();
            if (dcimDir != null) {
                return new File(dcimDir, "xaa");
            }
        }
        return null;
    }

    /**
     * 外部存储设备，手机SD卡(Storage/emulated/0/DCIM)
     */
    public static File getDcimDir() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        return null;
    }

    public static File getApiDir(Context context) {
        File appCacheDir = getAppCacheDir(context);
        return appCacheDir != null ? new File(appCacheDir, "api") : null;
    }

    public static File getMixMusicDir(Context context) {
        File appCacheDir = getAppCacheDir(context);
        return appCacheDir != null ? new File(appCacheDir, "mix_music") : null;
    }

    public static File getShortVideoCacheDir(Context context) {
        File file = null;
        try {
            // Stays null unless getXaaDir found DCIM with the permission held.
            File xaaDir = getXaaDir(context);
            if (xaaDir != null) {
                file = new File(xaaDir, "cache_shortvideo");
                return file;
            }
        } catch (Exception e) {
        }
        return file;
    }

    public static File getHttpCacheDir(Context context) {
        File appCache = getAppCacheDir(context);
        return appCache != null ? new File(appCache, "http") : null;
    }
}
