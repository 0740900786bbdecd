package com.lanririo.guimi.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageUtils {
    /**
     * Drops the images of every ImageView under the view, so a closed page frees its bitmaps.
     */
    public static void releaseViewImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViewImages(group.getChildAt(i));
            }
        }
    }
}
