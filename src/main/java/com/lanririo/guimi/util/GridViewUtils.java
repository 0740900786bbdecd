/*
 * Sets a GridView's layout height to the sum of one measured item per row, so the grid is as tall
 * as all its rows together.
 */
package com.lanririo.guimi.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Sizes a GridView to the height of all its rows.
 */
public class GridViewUtils {
    public static void setGridViewHeight(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        // With no adapter there is nothing to measure, and the grid keeps its current height.
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Steps by numColumns so only the first item of each row is measured: 7 items in 3 columns
        // measure items 0, 3 and 6, three rows.
        for (int i = 0; i < adapter.getCount(); i += numColumns) {
            View item = adapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size with
            // no limit.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        gridView.setLayoutParams(params);
    }
}
