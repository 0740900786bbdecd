package com.lanririo.guimi.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.lanririo.guimi.Define;

import java.io.File;

/**
 * Files of the avatar picture: the camera's shot and the cropped result.
 */
public class FileUtils {

    /**
     * A file uri in the app's cache that the crop screen writes the square picture to.
     */
    public static Uri getCropOutputUri(Context context) {
        return Uri.fromFile(new File(context.getCacheDir(), "avatar_crop.png"));
    }

    /**
     * A content uri (through the app's FileProvider) that the camera app writes its shot to.
     */
    public static Uri getCameraOutputUri(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return FileProvider.getUriForFile(context, Define.fileProviderAuthority, new File(dir, "avatar_camera.jpg"));
    }
}
