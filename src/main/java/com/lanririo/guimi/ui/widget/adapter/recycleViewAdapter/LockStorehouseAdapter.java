/*
 * Shows a fixed add-storehouse header at position 0 followed by one row per lock record.
 * getItemViewType marks position 0 as type 1, so onCreateViewHolder inflates the header layout,
 * and marks every later position as type 2 for a record row. onBindViewHolder then either wires
 * the header's click to AddLockStorehouseActivity or fills a record from lockList shifted by one.
 * The list is held by reference, so changes made to it by the caller show up after a notify call.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.AddLockStorehouseActivity;
import com.lanririo.guimi.vo.gson.LockStorehouseListInfo;

import java.util.List;

public class LockStorehouseAdapter extends RecyclerView.Adapter{

    List<LockStorehouseListInfo.ResultBean.DataBean.ListBean> lockList;
    Context context;
    public LockStorehouseAdapter(List<LockStorehouseListInfo.ResultBean.DataBean.ListBean> list, Context context) {
        this.lockList = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // Inflating against the list keeps the layout_* attributes of the item layout's root
            // view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_add_lock_storehouse, parent, false);
            holder = new headerViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lock_storehouse_list, parent, false);
            holder = new itemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0){
            headerViewHolder headerViewHolder = (LockStorehouseAdapter.headerViewHolder) holder;
            // The listener is set again on every bind of the header, and each call replaces the
            // previous one.
            headerViewHolder.addStorehouseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddLockStorehouseActivity.class);
                    context.startActivity(intent);
                }
            });
        }else {
            fillLockData((itemViewHolder) holder, position);
        }
    }

    private void fillLockData(itemViewHolder itemViewHolder, int position) {
        // Position is one past the list index because of the header: position 1 shows lockList[0],
        // and position n shows lockList[n-1].
        LockStorehouseListInfo.ResultBean.DataBean.ListBean bean = lockList.get(position-1);
        itemViewHolder.amountView.setText(bean.getAmount());
        itemViewHolder.lockTimeView.setText(bean.getContent());
        String startDate = getTimeString(bean.getCreate_time());
        String endDate = getTimeString(bean.getExpiry_time());
        // Shows the lock period as start and end dates joined by a hyphen, for example
        // YYYY.MM.DD-YYYY.MM.DD.
        itemViewHolder.lockDetailTimeView.setText(startDate + "-" + endDate);
    }

    private String getTimeString(String time) {
        // Keeps the first ten characters, which are the date part of a value like YYYY-MM-DD
        // hh:mm:ss, and swaps their hyphens for dots; a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        return time.substring(0, 10).replace("-",".");
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the header, so an empty lockList still shows the add button.
        return lockList.size() + 1;
    }

    class headerViewHolder extends RecyclerView.ViewHolder {
        TextView addStorehouseView;

        public headerViewHolder(View convertView) {
            super(convertView);
            addStorehouseView = (TextView) convertView.findViewById(R.id.alsh_tv_add_storehouse);
        }
    }

    class itemViewHolder extends RecyclerView.ViewHolder {
        TextView lockTimeView, lockDetailTimeView, amountView;
        public itemViewHolder(View convertView) {
            super(convertView);
            amountView = (TextView) convertView.findViewById(R.id.alsl_tv_aif_coin);
            lockTimeView = (TextView) convertView.findViewById(R.id.alsl_tv_lock_time);
            lockDetailTimeView = (TextView) convertView.findViewById(R.id.alsl_tv_lock_detail_time);
        }
    }
}
