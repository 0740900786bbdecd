/*
 * Keeps the list and context for subclasses and maps each position to a list element. getView
 * hands every row to the abstract handleData, and a null list counts as empty.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one list: one row per element, built by handleData.
 */
public abstract class BaseSimpleAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected Context context;

    public BaseSimpleAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The bound comes from getCount, so positions at or past it, such as a subclass's footer,
        // give null.
        return position < getCount() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when elements move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return handleData(position, convertView, parent);
    }

    protected abstract View handleData(int position, View convertView, ViewGroup parent);
}
