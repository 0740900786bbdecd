/*
 * Adapts a list of BuyCenterInnerInfo to grid cells. It inflates the cell layout only when no view
 * is recycled, then sets each cell's name and loads its icon url into the drawee view. The list
 * must not be null.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.BuyCenterInnerInfo;

import java.util.List;

/**
 * The permission grid of a combo: icon and name per permission.
 */
public class GridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<BuyCenterInnerInfo> list;

    public GridViewAdapter(Context context, List<BuyCenterInnerInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the stored list each time, so changes to it show after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With attachToRoot false the grid adds the cell itself, and parent only supplies the
            // layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gridview_permission, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.agp_tv_name)).setText(list.get(position).name);
        ((XAADraweeView) convertView.findViewById(R.id.agp_img_icon)).setImageURI(Uri.parse(list.get(position).icon));
        return convertView;
    }
}
