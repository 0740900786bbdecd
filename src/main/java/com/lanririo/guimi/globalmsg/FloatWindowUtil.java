package com.lanririo.guimi.globalmsg;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * The one float window the app shows over other apps (a call in progress while the app is in the
 * background).
 */
public class FloatWindowUtil {
    private static View floatView;
    private static WindowManager windowManager;

    public static void showFloatWindow(Context context, View view, WindowManager.LayoutParams params) {
        removeFloatWindow();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, params);
        floatView = view;
    }

    public static void removeFloatWindow() {
        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
        }
        floatView = null;
    }
}
