/*
 * Reports whether the device runs Android 4.4 (API 19) or newer.
 */
package com.lanririo.guimi.util;

import android.os.Build;

public class SdkUtils {
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
