/*
 * Adds pull-to-refresh and end-of-list notice to a ListView. Touches drive a zero-height header
 * row. A pull that starts at the top grows the header by half the finger distance, and releasing
 * past pullDistance starts a refresh and holds the header until onRefreshComplete. The list
 * listens to its own scrolling and reports the last row coming into view once per list length. The
 * refreshing flag ties the two paths together.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * A ListView that refreshes when pulled down from its top (a header row tells the state) and
 * reports when its last row comes into view.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * At density 3 this becomes 180 px.
     */
    private static final int PULL_DISTANCE_DP = 60;
    private final TextView header;
    private final int pullDistance;
    private OnRefreshListener onRefreshListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    /**
     * -1 means the current gesture is not a pull.
     */
    private float downY = -1;
    private boolean refreshing;
    /**
     * The item count last reported as ending. -1 means report again when the end shows.
     */
    private int lastNotifiedCount = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 0, 0, 0);
        header.setHeight(0);
        // The header has no data and cannot be selected. It still counts in totalItemCount.
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header again after a refresh has been answered.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setHeight(0);
        header.setText(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if it starts with the list at its top and no refresh
                // running.
                downY = atTop() && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && ev.getY() > downY) {
                    // The header grows at half speed. At density 2, with pullDistance 120, a 130px
                    // drag gives a 65px header.
                    int pulled = (int) (ev.getY() - downY) / 2;
                    header.setHeight(pulled);
                    // The text switches when the header reaches pullDistance / 2, which is the
                    // finger having moved pullDistance. At 65 ≥ 60 the release text shows.
                    header.setText(pulled >= pullDistance / 2 ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift past pullDistance refreshes. A cancel, or an upward or short drag,
                // does not.
                if (downY >= 0 && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY >= pullDistance) {
                    refreshing = true;
                    header.setHeight(pullDistance / 2);
                    header.setText(R.string.ptr_refreshing);
                    if (onRefreshListener != null) onRefreshListener.onRefresh();
                } else if (!refreshing) {
                    // Without a refresh the header collapses. During a refresh it keeps its
                    // height.
                    header.setHeight(0);
                }
                downY = -1;
                break;
        }
        // The event always reaches ListView as well, so a pull still scrolls normally.
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // True at the top even for an empty list, and while the first row is not scrolled above
        // the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Told once for each list length, when its last row shows.
        boolean lastVisible = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // A list holding only the header row reports nothing. Loading more rows raises
        // totalItemCount, which allows the next report.
        if (lastVisible && totalItemCount > getHeaderViewsCount() && totalItemCount != lastNotifiedCount) {
            lastNotifiedCount = totalItemCount;
            if (onLastItemVisibleListener != null) onLastItemVisibleListener.onLastItemVisible();
        } else if (!lastVisible) {
            // Scrolling away from the end resets the count, so the same list length can report
            // again when its end returns.
            lastNotifiedCount = -1;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
