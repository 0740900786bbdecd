package com.lanririo.guimi.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtil {
    /** Sets the grid's height to hold all its rows, numColumns cells a row (for a grid inside a scrolling page). */
    public static void fitGridViewHeight(GridView grid, ListAdapter adapter, int numColumns) {
        if (grid == null || adapter == null) {
            return;
        }
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        int height = 0;
        for (int r = 0; r < rows; r++) {
            View item = adapter.getView(r * numColumns, null, grid);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = height + grid.getPaddingTop() + grid.getPaddingBottom();
        grid.setLayoutParams(params);
    }
}
