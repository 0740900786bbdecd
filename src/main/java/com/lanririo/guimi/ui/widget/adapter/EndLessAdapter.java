/*
 * Routes positions between abstract content methods and one endless row. getCount adds that row
 * only while enabled, and getItemViewType and getView send positions below the content count to
 * the content methods and the rest to getEndlessView. enableEndless, disableEndless, onLoading and
 * onNomoreData change state and refresh. The endless view can read getLoadingState.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter with an optional last row (the "endless" row) that shows loading or "no more".
 * Subclasses give the content rows; content view types may use 0 up to the content type count.
 */
public abstract class EndLessAdapter extends BaseAdapter {

    public enum LoadingState {
        LOADING, NO_MORE_DATA
    }

    private boolean endlessEnable;
    /**
     * Starts LOADING until onNomoreData is called.
     */
    private LoadingState loadingState = LoadingState.LOADING;

    public abstract int getConentCount();

    public abstract int getContentViewTypeCount();

    protected abstract int getContentItemViewType(int position);

    protected abstract View getConentView(int position, View convertView, ViewGroup parent);

    protected abstract View getEndlessView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return getConentCount() + (endlessEnable ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        // Reserves two types beyond the content types, and the endless row takes the second.
        // Example: 3 content types give a total of 5, and the endless row uses type 4.
        return getContentViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays in range because getViewTypeCount reserved it: with 3 content types the endless
        // row is type 4, inside 0 to 4.
        return position < getConentCount() ? getContentItemViewType(position) : getContentViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position < getConentCount() ? getConentView(position, convertView, parent) : getEndlessView(position, convertView, parent);
    }

    public boolean isEndlessEnable() {
        return endlessEnable;
    }

    public void enableEndless() {
        endlessEnable = true;
        notifyDataSetChanged();
    }

    public void disableEndless() {
        endlessEnable = false;
        notifyDataSetChanged();
    }

    public void onLoading() {
        loadingState = LoadingState.LOADING;
        notifyDataSetChanged();
    }

    public void onNomoreData() {
        loadingState = LoadingState.NO_MORE_DATA;
        notifyDataSetChanged();
    }

    public LoadingState getLoadingState() {
        return loadingState;
    }
}
