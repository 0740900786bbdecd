/*
 * Adds one footer position after the data. getCount, the view types and handleData all split
 * positions at the data count: data positions go to handleNormalData, and the last one gets a
 * TextView whose text follows noMore. onNomoreData and onLoading set that flag and refresh the
 * list.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lanririo.guimi.R;

import java.util.List;

/**
 * A list adapter whose rows are followed by a footer row telling "loading" or "no more". The footer
 * is shown only under rows, so an empty list stays empty.
 */
public abstract class BaseNoMoreAdapter<T> extends BaseSimpleAdapter<T> {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Starts false, so the footer reads "loading" until onNomoreData is called.
     */
    private boolean noMore = false;

    public BaseNoMoreAdapter(List<T> list, Context context) {
        super(list, context);
    }

    public void onNomoreData() {
        noMore = true;
        notifyDataSetChanged();
    }

    public void onLoading() {
        noMore = false;
        notifyDataSetChanged();
    }

    public boolean isNoMore() {
        return noMore;
    }

    private int dataCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getCount() {
        // Example: 3 elements give a count of 4 with the footer at position 3, while 0 elements
        // give 0 rather than 1.
        return dataCount() == 0 ? 0 : dataCount() + 1;
    }

    @Override
    public boolean isEmpty() {
        // Judged by the data alone, so the footer never makes the list look non-empty.
        return dataCount() == 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the ListView from recycling a data row into the footer or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataCount() ? TYPE_NORMAL : TYPE_FOOTER;
    }

    @Override
    protected View handleData(int position, View convertView, ViewGroup parent) {
        if (position < dataCount()) {
            return handleNormalData(position, convertView, parent);
        }
        // Because the footer has its own view type, a recycled view here is a TextView. The setup
        // below runs only for a newly made one.
        TextView footer = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (convertView == null) {
            footer.setGravity(Gravity.CENTER);
            // 12 dp in pixels, e.g. 24 px at density 2.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            footer.setPadding(0, pad, 0, pad);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        footer.setText(noMore ? R.string.list_no_more : R.string.list_loading);
        return footer;
    }

    /**
     * Builds the row of list element position; subclasses override it.
     */
    protected View handleNormalData(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
