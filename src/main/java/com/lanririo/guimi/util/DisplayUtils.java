/*
 * Hides the soft keyboard when a touch lands outside the focused text field. It compares the raw
 * touch point with views' on-screen rectangles, and only down events are checked.
 */
package com.lanririo.guimi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

public class DisplayUtils {
    /**
     * On a touch down outside the focused EditText (and outside the excluded views), hides the
     * soft keyboard.
     */
    public static void hideInputWhenTouchOutside(Activity activity, MotionEvent ev, List<View> excludeViews) {
        // Only the down event counts, so a drag that starts inside the field and moves out keeps
        // the keyboard.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused EditText there is nothing to hide, and a touch on the field itself
        // keeps the keyboard open.
        if (!(focus instanceof EditText) || isTouchInView(focus, ev)) {
            return;
        }
        if (excludeViews != null) {
            for (View v : excludeViews) {
                if (isTouchInView(v, ev)) {
                    return;
                }
            }
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private static boolean isTouchInView(View view, MotionEvent ev) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Raw coordinates are used rather than getX/getY because the global rect is not relative
        // to the touched view.
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
