/*
 * Shows devices in a grid, with each cell's image and name taken from the device record. The cell
 * at connectedPos uses the connected image and text color, and every other cell uses the normal
 * ones. setConnectedPos only stores the index, so cells change their look the next time the grid
 * calls getView. A tap on a cell is passed to the OnItemClickListener with the tapped position and
 * the current connectedPos.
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
import com.lanririo.guimi.vo.gson.DeviceListInfo;

import java.util.List;

public class BluetoothDeviceGridAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceListInfo.ResultBean> devices;
    /**
     * -1 never equals a valid position, so by default no cell is highlighted.
     */
    private int connectedPos = -1;

    public BluetoothDeviceGridAdapter(Context context, List<DeviceListInfo.ResultBean> items) {
        this.context = context;
        this.devices = items;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        // Cell views are recycled, and the holder kept in the tag saves repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bluetooth_device, null);
            vHolder = new ViewHolder();
            vHolder.image = (XAADraweeView) convertView.findViewById(R.id.abd_img);
            vHolder.name = (TextView) convertView.findViewById(R.id.abd_tv);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the image and the color, so a recycled cell never keeps the connected
        // look of an earlier position.
        if (connectedPos == position) {
            vHolder.image.setImageURI(Uri.parse(devices.get(position).getConnected_image()));
            vHolder.name.setTextColor(context.getResources().getColor(R.color.color_device_connected_txt));
        } else {
            vHolder.image.setImageURI(Uri.parse(devices.get(position).getNormal_image()));
            vHolder.name.setTextColor(context.getResources().getColor(R.color.color_device_normal_txt));
        }
        vHolder.name.setText(devices.get(position).getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // connectedPos is read when the tap happens, not when the cell was built, so
                    // the listener sees the latest value set through setConnectedPos.
                    itemClickListener.onClick(position, connectedPos);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        XAADraweeView image;
        TextView name;
    }

    public interface OnItemClickListener {
        void onClick(int position, int connectedPos);
    }

    public OnItemClickListener itemClickListener;

    public void setConnectedPos(int connectedPos) {
        this.connectedPos = connectedPos;
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
