/*
 * Shows each device as a radio button labelled with its name and mac, and keeps one selected
 * position. A click records the position and redraws, so only that row is checked. The public
 * notifyDataSetChanged clears the selection, while the click calls the superclass method to keep
 * it.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.DeviceInfo;

import java.util.List;

/**
 * The bound toys, one selectable at a time; -1 while none is picked.
 */
public class UnBindDeviceListAdapter extends BaseAdapter {
    private final List<DeviceInfo> devices;
    private final Context context;
    private int selectedPosition = -1;

    public UnBindDeviceListAdapter(List<DeviceInfo> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    public int getSelectedPosition() {
        // A stored position that the list no longer reaches reads as -1. Example: position 2 was
        // picked, then the list shrank to 2 devices.
        return selectedPosition < devices.size() ? selectedPosition : -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Any outside data change resets the choice, since the old position may now point at
        // another device.
        selectedPosition = -1;
        super.notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_unbind_device, parent, false);
        }
        RadioButton item = (RadioButton) convertView.findViewById(R.id.aud_rb_device);
        DeviceInfo device = devices.get(position);
        item.setText(device.devName + "  " + device.macUrl);
        // Set on every bind, because a recycled view may still carry another row's check.
        item.setChecked(position == selectedPosition);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Calls the superclass directly so this class's reset does not wipe the choice
                // just made.
                UnBindDeviceListAdapter.super.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
