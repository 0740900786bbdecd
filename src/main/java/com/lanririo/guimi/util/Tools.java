package com.lanririo.guimi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanririo.guimi.R;

public class Tools {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Full-screen window with no title, for the guide pages.
     */
    public static void initWindowStyle(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Keeps the screen on and lays the page out under a translucent status bar.
     */
    public static void initActivityWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The colour a user's name is drawn in: VIPs and angels in the VIP colour, official accounts
     * (user_type 1) in the official colour, everyone else in the plain name colour.
     */
    public static int getNameColor(Context context, int userType, boolean isVip) {
        if (isVip) {
            return context.getResources().getColor(R.color.name_vip);
        } else if (userType == 1) {
            return context.getResources().getColor(R.color.name_official);
        }
        return context.getResources().getColor(R.color.name_normal);
    }

    public static CharSequence formatNickname(Context context, String nickname, int userType, boolean isVip) {
        SpannableString name = new SpannableString(nickname == null ? "" : nickname);
        name.setSpan(new ForegroundColorSpan(getNameColor(context, userType, isVip)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return name;
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The bytes as space-separated hex, for logs.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        hex = hex.trim();
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
