/*
 * Typed get and put helpers over one private SharedPreferences file, "guimi_prefs", reached
 * through the application singleton so callers need no Context.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanririo.guimi.GuimiApplication;

/**
 * The app's shared preferences.
 */
public class PrefUtils {
    /**
     * Looked up on each call; GuimiApplication.getInstance() must already be set, so these helpers
     * can't run before the application exists.
     */
    private static SharedPreferences sp() {
        return GuimiApplication.getInstance().getSharedPreferences("guimi_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply() updates memory at once and writes to disk asynchronously, so a following get
        // sees the value even before it is saved.
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
