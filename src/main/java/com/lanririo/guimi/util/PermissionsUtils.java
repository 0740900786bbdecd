/*
 * Turns a refused Android permission into a user-facing explanation, and checks whether a set of
 * runtime permissions are all granted. The tip is built from two string resources: a label chosen
 * by the permission's group, formatted into the general denied-tip template.
 */
package com.lanririo.guimi.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lanririo.guimi.R;

public class PermissionsUtils {
    /**
     * The tip shown when the user refuses a permission: what the app needs it for.
     */
    public static String getPermissionDeniedTip(Context context, String permission) {
        int what;
        // Location and storage each have a pair of permissions sharing one label; any permission
        // not listed, including null, falls through to permission_other.
        if (Manifest.permission.CAMERA.equals(permission)) {
            what = R.string.permission_camera;
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            what = R.string.permission_record_audio;
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            what = R.string.permission_location;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            what = R.string.permission_storage;
        } else {
            what = R.string.permission_other;
        }
        // The chosen label is passed as the format argument of permission_denied_tip, so it fills
        // that template's placeholder.
        return context.getString(R.string.permission_denied_tip, context.getString(what));
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true; the loop stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
