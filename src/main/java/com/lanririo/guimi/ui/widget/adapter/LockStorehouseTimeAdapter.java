/*
 * Shows lock-time options as cards in a grid and keeps exactly one of them marked as selected. The
 * selected card gets the highlight colour and white text, and every other card gets the plain
 * colours. Tapping another card moves the selection and makes the grid redraw. The selection can
 * be read back through getSelectPos.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.gson.ChainDevicePlayerConfigInfo;

import java.util.List;

public class LockStorehouseTimeAdapter extends BaseAdapter {
    List<ChainDevicePlayerConfigInfo.ResultBean.LockConfigBean> lockConfigs;
    Context context;
    /**
     * Starts at 0, so the first option is highlighted before any tap. With an empty list,
     * getSelectPos still returns 0 even though no item exists.
     */
    private int selectedPos = 0;

    public LockStorehouseTimeAdapter(List<ChainDevicePlayerConfigInfo.ResultBean.LockConfigBean> lockConfigs, Context context) {
        this.lockConfigs = lockConfigs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lockConfigs.size();
    }

    @Override
    public Object getItem(int position) {
        return lockConfigs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The view is inflated without a parent, so the layout parameters on the root of the
            // cell layout are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gridview_select_locktime, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillData(position, holder);
        return convertView;
    }

    /**
     * Sets the card's text and colours from the selection state each time, because a recycled cell
     * may still carry the colours of the card it showed before.
     */
    private void fillData(final int position, ViewHolder holder) {
        ChainDevicePlayerConfigInfo.ResultBean.LockConfigBean lockConfigBean = lockConfigs.get(position);
        holder.timeText.setText(lockConfigBean.getContent());
        if (position == selectedPos) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_storehouse_selected_time));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_storehouse_select_time));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.color_33));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card that is already selected changes nothing, so the selection can
                // be moved but never cleared.
                if (position != selectedPos) {
                    selectedPos = position;
                    // Invalidating the data makes the grid rebuild its cells, so the old card
                    // loses its highlight and the new one gains it.
                    notifyDataSetInvalidated();
                }
            }
        });
    }

    /**
     * Returns the index into the list given to the constructor, for example 2 once the third card
     * has been tapped.
     */
    public int getSelectPos() {
        return selectedPos;
    }

    class ViewHolder {
        private CardView card;
        private TextView timeText;

        public ViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.agsl_tv_select_time);
            card = (CardView) view.findViewById(R.id.agsl_cv_card);
        }
    }
}
