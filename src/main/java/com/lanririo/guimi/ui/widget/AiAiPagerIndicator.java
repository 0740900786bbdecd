/*
 * Shows a centred horizontal row of identical dots, one per page, and marks the current page by
 * the selected state of its dot. setupCount builds the row, and updatePosition moves the mark.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanririo.guimi.R;

/**
 * A row of dots, one per page; the dot of the current page is selected.
 */
public class AiAiPagerIndicator extends LinearLayout {
    public AiAiPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the dots from scratch and selects the first. The 4dp side margin becomes 8px at
     * density 2. A count of 0 leaves the row empty.
     */
    public void setupCount(int count) {
        removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.indicator_dot);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        updatePosition(0);
    }

    /**
     * A pos outside 0..count-1 leaves every dot unselected.
     */
    public void updatePosition(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == pos);
        }
    }
}
