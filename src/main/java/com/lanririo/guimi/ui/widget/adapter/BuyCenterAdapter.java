/*
 * Lists packages that can be bought. Each row shows a name, a price in coins, a description, a buy
 * or renew button and an expandable grid of permissions parsed from the item's permission_list
 * JSON. Expansion state lives in the BuyCenterInfo fields isOpen and mVisibility, so it survives
 * row recycling and is applied again on every bind. A tap on the buy area hands the item to the
 * CenterBuyCombo that the caller supplies through setOnCenterBuyComboLlistener.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.MGridView;
import com.lanririo.guimi.util.GridViewUtils;
import com.lanririo.guimi.vo.BuyCenterInfo;
import com.lanririo.guimi.vo.BuyCenterInnerInfo;

import java.util.List;

import org.json.JSONException;

public class BuyCenterAdapter extends BaseNoMoreAdapter<BuyCenterInfo> {
    public BuyCenterAdapter(List<BuyCenterInfo> data, Context context) {
        super(data, context);
    }

    /**
     * 购买中心回调的接口
     */
    public interface CenterBuyCombo {
        void getNetData(BuyCenterInfo info);
    }

    /**
     * This must be set before any buy area is tapped, because the click handler calls it without a
     * null check.
     */
    public CenterBuyCombo centerBuyComboListener;

    public void setOnCenterBuyComboLlistener(CenterBuyCombo listener) {
        this.centerBuyComboListener = listener;
    }

    @Override
    protected View handleNormalData(int position, View convertView, ViewGroup parent) {
        super.handleNormalData(position, convertView, parent);
        final ViewHolder holder;
        // The item is final so the click handlers below can capture the item bound at this
        // position.
        final BuyCenterInfo info = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_service_desc, null);
            holder = new ViewHolder();
            holder.layoutLeft = (LinearLayout) convertView.findViewById(R.id.lisd_layout_left);
            holder.pullDown = (ImageView) convertView.findViewById(R.id.lisd_pull_down);
            holder.comboName = (TextView) convertView.findViewById(R.id.lisd_combo_name);
            holder.comboCoin = (TextView) convertView.findViewById(R.id.lisd_combo_coin);

            holder.serverDesc = (TextView) convertView.findViewById(R.id.lisd_server_desc);
            holder.buyStatus = (TextView) convertView.findViewById(R.id.lisd_buy_status);
            holder.layoutBuy = (LinearLayout) convertView.findViewById(R.id.lisd_layout_buy);
            holder.gridView = (MGridView) convertView.findViewById(R.id.my_gridview);
            holder.line = convertView.findViewById(R.id.lisd_line);

            holder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyCenterInfo info = (BuyCenterInfo) holder.layoutLeft.getTag();
                    info.isOpen = (!info.isOpen);
                    info.mVisibility = (info.mVisibility == View.GONE ? View.VISIBLE : View.GONE);
                }
            });
            convertView.setTag(holder);
            holder.layoutLeft.setTag(info);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The tag is refreshed on both paths, so it always holds the item the row now shows.
            holder.layoutLeft.setTag(info);
        }
        holder.comboName.setText(info.comboName);

        holder.comboCoin.setText(info.comboPri
                + context.getString(R.string.aiai_coin));

        holder.serverDesc.setText(info.extContent);

        // buyStatus 1 (owned) gets the "renew" text, white color and selector background; any other
        // value gets "dredge" (open) in the other style.
        holder.buyStatus.setText(info.buyStatus == 1 ?
                R.string.renew : R.string.dredge);
        holder.buyStatus.setTextColor(info.buyStatus == 1 ? Color.WHITE : Color.parseColor("#c159d2"));
        holder.buyStatus.setBackgroundResource(info.buyStatus == 1 ?
                R.drawable.selector_server_buy : R.drawable.shape_buy_center_bg);

        // The grid's visibility and the arrow icon are restored from the item, so a row that was
        // expanded stays expanded after it scrolls away and back.
        holder.gridView.setVisibility(info.mVisibility);
        holder.pullDown.setImageResource(info.mVisibility == View.GONE ?
                R.drawable.pull_down : R.drawable.pull_up);

        // This replaces any earlier click listener on the recycled row with one bound to this
        // item. The grid's visibility is chosen from isOpen before it flips, and the arrow from
        // the value after. For example, with isOpen false the grid becomes VISIBLE, isOpen turns
        // true and the arrow shows pull_up. This relies on isOpen being true exactly when
        // mVisibility is VISIBLE.
        holder.layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.gridView.setVisibility(info.isOpen ? View.GONE : View.VISIBLE);
                info.isOpen = (!info.isOpen);
                info.mVisibility = (info.mVisibility == View.GONE ? View.VISIBLE : View.GONE);
                holder.pullDown.setImageResource(info.isOpen ? R.drawable.pull_up : R.drawable.pull_down);
            }
        });

        holder.layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound item is passed as it stands, including its current expansion fields.
                centerBuyComboListener.getNetData(info);
            }
        });

        // Each bind parses the JSON and installs a new GridViewAdapter. If parsing throws, the
        // stack trace is printed and the grid keeps whatever adapter it already had.
        try {
            List<BuyCenterInnerInfo> dataList = BuyCenterInnerInfo.fromJsonInnerArray(info.permission_list);
            GridViewAdapter adapter = new GridViewAdapter(context, dataList);
            holder.gridView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after setAdapter, so the height helper works on the current item list.
        GridViewUtils.setGridViewHeight(holder.gridView, 3);
        // The divider is hidden under the last row and shown on every other row, which also resets
        // recycled rows.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private LinearLayout layoutLeft;
        private ImageView pullDown;
        private TextView comboName;
        private TextView comboCoin;
        private TextView serverDesc;
        private TextView buyStatus;
        private LinearLayout layoutBuy;
        private MGridView gridView;
        private View line;
    }
}
