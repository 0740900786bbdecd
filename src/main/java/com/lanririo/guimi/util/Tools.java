/*
 * Stateless static helpers for screen measures, window styling, coloured nicknames, byte and hex
 * text, phone formatting, view geometry, keyword highlighting and the soft keyboard. Each method
 * stands alone except where one calls another: formatNickname takes its colour from getNameColor,
 * and shouldHideKeyboard reads the view's place from getLocationOnScreen.
 */
package com.lanririo.guimi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;

import java.util.List;

public class Tools {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5,
        // cast to 28 px rather than 27.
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
        // setStatusBarColor exists only from API 21, so older devices keep their default bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the colour itself.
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
        // Passing FULLSCREEN as both value and mask turns it on without changing the window's
        // other flags.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Keeps the screen on and lays the page out under a translucent status bar.
     */
    public static void initActivityWindow(Activity activity) {
        // addFlags ORs these into the current flags, leaving any flags set earlier in place.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The colour a user's name is drawn in: VIPs and angels in the VIP colour, official accounts
     * (user_type 1) in the official colour, everyone else in the plain name colour.
     */
    public static int getNameColor(Context context, int userType, boolean isVip) {
        // isVip is checked first, so a VIP who is also an official account (userType 1) gets the
        // VIP colour.
        if (isVip) {
            return context.getResources().getColor(R.color.name_vip);
        } else if (userType == 1) {
            return context.getResources().getColor(R.color.name_official);
        }
        return context.getResources().getColor(R.color.name_normal);
    }

    public static CharSequence formatNickname(Context context, String nickname, int userType, boolean isVip) {
        // A null nickname is treated as empty text; the colour span then covers the whole name.
        SpannableString name = new SpannableString(nickname == null ? "" : nickname);
        name.setSpan(new ForegroundColorSpan(getNameColor(context, userType, isVip)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return name;
    }

    public static int byteToInt(byte b) {
        // Masking with 0xff reads the byte as unsigned: (byte) -1 gives 255, not -1.
        return b & 0xff;
    }

    public static String bytesToHexString(byte[] bytes) {
        // Null gives null and an empty array gives ""; otherwise two lower-case digits per byte,
        // so {0x0A, (byte) 0xFF} gives "0aff".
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
        // Null and empty both give ""; trim drops the space after the last pair, so {0x0A, (byte)
        // 0xFF} gives "0A FF".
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
        // Null or empty input gives null rather than an empty array.
        if (hex == null || hex.length() == 0) {
            return null;
        }
        // Trimming comes after the empty check, so whitespace-only input gives an empty array;
        // with an odd length the last digit is dropped, so "abc" gives the one byte 0xab.
        hex = hex.trim();
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // parseInt with radix 16 throws NumberFormatException on a non-hex pair; the cast
            // keeps the low 8 bits, so "ff" becomes (byte) -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /**
     * "13800000001" as "138 0000 0001"; any other text as it is.
     */
    public static String formatPhoneNumber(String phone) {
        // Only exactly 11 digits are regrouped 3-4-4; null, "+8613800000001" and any other text
        // come back unchanged.
        if (phone == null || !phone.matches("\\d{11}")) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** The help page, as the server's config names it (help_page). */
    public static String getHelpUrl() {
        // A URL saved under the preference "help_url" wins; otherwise the web base URL plus "help"
        // is used.
        return PrefUtils.getString("help_url", Define.WEB_BASE_URL + "help");
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        // Fills [x, y] with the view's top-left corner in screen coordinates.
        view.getLocationOnScreen(location);
        return location;
    }

    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        // getSize gives the display area available to the app, which can be smaller than the
        // physical screen because of system bars.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * Width and height of a view that may not have been laid out yet.
     */
    public static int[] getViewSize(View view) {
        // UNSPECIFIED on both axes lets the view report its natural size with no parent limit;
        // this replaces the view's measured size until its next layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Colours each occurrence of the keywords in text; color is a colour resource, or 0 for the
     * red of unread marks.
     */
    public static SpannableString highlightKeywords(Context context, SpannableString text, List<String> keywords, int color) {
        // Passing 0 picks R.color.msg_red_color; any other value is looked up as a colour resource
        // id, not used as a colour value.
        int value = context.getResources().getColor(color == 0 ? R.color.msg_red_color : color);
        String plain = text.toString();
        for (String keyword : keywords) {
            // Each search resumes after the end of the last match, so matches never overlap: "aa"
            // in "aaa" is coloured once, at 0. Each match gets a new span because a Spannable
            // keeps one span object at only one range.
            for (int start = plain.indexOf(keyword); start >= 0; start = plain.indexOf(keyword, start + keyword.length())) {
                text.setSpan(new ForegroundColorSpan(value), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** Digits only: a whole number. */
    public static boolean isNumeric(String text) {
        // Unlike StringUtils.isNumber, a decimal point fails, and so does an empty string.
        return text != null && text.matches("\\d+");
    }

    /**
     * Whether a touch falls outside the given input view, so the keyboard should close.
     */
    public static boolean shouldHideKeyboard(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        // Compares the raw screen coordinates of the touch with the view's on-screen bounds, edges
        // counting as inside; a null view returns false.
        int[] location = getLocationOnScreen(view);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] || event.getRawY() > location[1] + view.getHeight();
    }

    public static void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without a focused view, because showSoftInput needs the view that will
        // receive the input.
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
