/*
 * Shows recharge options in a grid and keeps exactly one of them selected. Each cell shows the
 * coin amount, any bonus coins, the price and an optional gift message, and its background marks
 * whether it is the selected one. Tapping another cell moves the selection and makes the grid
 * redraw its cells. getSelectedPos reports which option is chosen.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.RechargePanelInfo;

import java.util.List;

public class RechargeCenterAdapter extends BaseAdapter {
    Context context;
    /**
     * Starts at 0, so the first option is selected before any tap. With an empty list, 0 is still
     * returned.
     */
    private int selectedPos = 0;

    List<RechargePanelInfo> rechargeList;

    public RechargeCenterAdapter(List<RechargePanelInfo> rechargeList, Context context) {
        this.rechargeList = rechargeList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rechargeList.size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeList.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gridview_recharge_center_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillData(position,holder);
        return convertView;
    }

    public void fillData(final int position, ViewHolder holder) {
        // Concatenating with an empty string turns the value into text before it is shown.
        holder.normalCoinText.setText("" + rechargeList.get(position).normalAiaiCoins);
        // Bonus coins appear only when the amount is above zero, for example "+20" for 20. Zero or
        // less hides the text with GONE, so it takes no space.
        if (rechargeList.get(position).extAiaiCoins > 0) {
            holder.extCoinText.setVisibility(View.VISIBLE);
            holder.extCoinText.setText("+" + rechargeList.get(position).extAiaiCoins);
        } else {
            holder.extCoinText.setVisibility(View.GONE);
        }

        // money is divided by 100 before the yuan string is appended. If money is an integer
        // field, the fraction is dropped, so 1999 becomes 19.
        holder.moneyText.setText(rechargeList.get(position).money / 100 + context.getString(R.string.yuan));

        context.getString(R.string.recharge_experience_tips_1);
        // The triangle and the gift text are shown or hidden together, depending on whether the
        // gift message has text.
        if(StringUtils.isNotEmpty(rechargeList.get(position).giftMsg)) {
            holder.triangleIcon.setVisibility(View.VISIBLE);
            holder.extraGameCoinText.setVisibility(View.VISIBLE);
            holder.extraGameCoinText.setText(rechargeList.get(position).giftMsg);
        }else {
            holder.triangleIcon.setVisibility(View.GONE);
            holder.extraGameCoinText.setVisibility(View.GONE);
        }
        // The background is set on every bind, so a recycled cell does not keep the selected
        // background from an earlier item.
        if (position == selectedPos) {
            holder.layout.setBackgroundResource(R.drawable.ic_recharge_number_selected);
        } else {
            holder.layout.setBackgroundResource(R.drawable.ic_recharge_number_normal);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cell that is already selected does nothing, so the selection can be
                // moved but not cleared.
                if (position != selectedPos) {
                    selectedPos = position;
                    notifyDataSetInvalidated();
                }
            }
        });
    }

    /**
     * Returns the index into the list given to the constructor.
     */
    public int getSelectedPos() {
        return selectedPos;
    }

    class ViewHolder {
        private LinearLayout layout;
        private TextView normalCoinText;
        private TextView extCoinText;
        private TextView moneyText;
        private TextView extraGameCoinText;
        private ImageView triangleIcon;

        public ViewHolder(View view) {
            layout = (LinearLayout) view.findViewById(R.id.arc_layout_recharge_mode1);
            normalCoinText = (TextView) view.findViewById(R.id.arc_tv_recharge_normal_coin_mode1);
            extCoinText = (TextView) view.findViewById(R.id.arc_tv_recharge_ext_coin_mode1);
            moneyText = (TextView) view.findViewById(R.id.arc_tv_recharge_money_mode1);
            extraGameCoinText = (TextView) view.findViewById(R.id.arcc_extra_game_coin);
            triangleIcon = (ImageView) view.findViewById(R.id.arc_img_triangle1);

        }
    }
}
