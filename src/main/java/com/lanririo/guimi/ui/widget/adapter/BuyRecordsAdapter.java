/*
 * Lists past package purchases. Each row shows a name, a price, a description, a purchase date, a
 * buy-again button and an expandable permission grid parsed from permission_list. Expansion state
 * is kept in the BuyRecordInfo fields isOpen and mVisibility, so it is applied again whenever a
 * recycled row is bound. A tap on the buy area passes the record to the RecordsBuyCombo registered
 * through setOnRecordsBuyComboLlistener.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.MGridView;
import com.lanririo.guimi.util.GridViewUtils;
import com.lanririo.guimi.vo.BuyCenterInnerInfo;
import com.lanririo.guimi.vo.BuyRecordInfo;

import java.util.List;

import org.json.JSONException;

public class BuyRecordsAdapter extends BaseNoMoreAdapter<BuyRecordInfo> {
    public BuyRecordsAdapter(List<BuyRecordInfo> data, Context context) {
        super(data, context);
    }

    /**
     * 购买记录回调的接口
     */
    public interface RecordsBuyCombo {
        void getNetData(BuyRecordInfo info);
    }

    /**
     * This must be set before the buy area is tapped, because the handler calls it without
     * checking for null.
     */
    public RecordsBuyCombo recordsBuyComboListener;

    public void setOnRecordsBuyComboLlistener(RecordsBuyCombo listener) {
        this.recordsBuyComboListener = listener;
    }

    @Override
    protected View handleNormalData(int position, View convertView, ViewGroup parent) {
        super.handleNormalData(position, convertView, parent);
        final ViewHolder holder;
        // The record is final so the click handlers below capture the record for this position.
        final BuyRecordInfo info = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_records, null);
            holder = new ViewHolder();
            holder.layoutLeft = (LinearLayout) convertView.findViewById(R.id.libr_layout_left);
            holder.pullDown = (ImageView) convertView.findViewById(R.id.libr_pull_down);
            holder.comboName = (TextView) convertView.findViewById(R.id.libr_combo_name);
            holder.comboCoin = (TextView) convertView.findViewById(R.id.libr_combo_coin);

            holder.serverDesc = (TextView) convertView.findViewById(R.id.libr_server_desc);
            holder.buyStatus = (TextView) convertView.findViewById(R.id.libr_buy_status);
            holder.buyTime = (TextView) convertView.findViewById(R.id.libr_buy_time);
            holder.layoutBuy = (LinearLayout) convertView.findViewById(R.id.libr_layout_buy);
            holder.gridView = (MGridView) convertView.findViewById(R.id.my_gridview);
            holder.line = convertView.findViewById(R.id.libr_line);

            holder.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyRecordInfo info = (BuyRecordInfo) holder.layoutLeft.getTag();
                    info.isOpen = (!info.isOpen);
                    info.mVisibility = (info.mVisibility == View.GONE ? View.VISIBLE : View.GONE);
                }
            });
            convertView.setTag(holder);
            holder.layoutLeft.setTag(info);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The tag is refreshed so it always refers to the record the recycled row now shows.
            holder.layoutLeft.setTag(info);
        }
        holder.comboName.setText(info.comboName);
        holder.comboCoin.setText(info.comboPri + context.getString(R.string.aiai_coin));
        // The text set just above is always replaced here. When payment is "2", the row shows
        // comboPri times 1000 with one unit label, so comboPri 5 gives "5000". Any other value
        // shows comboUserPri with the other label. payment must not be null, since equals is
        // called on it.
        if (info.payment.equals("2")) {
            holder.comboCoin.setText((info.comboPri * 1000) + "游戏币");
        } else {
            holder.comboCoin.setText((info.comboUserPri) + "爱爱豆");
        }


        holder.serverDesc.setText(info.comboDesc);
        // The second setText wins, so the row shows extContent.
        holder.serverDesc.setText(info.extContent);
        // Keeps the first 11 characters of buyTime. A shorter string throws
        // StringIndexOutOfBoundsException.
        holder.buyTime.setText(info.buyTime.substring(0, 11));
        // The button text is the same for every record, whatever its status.
        holder.buyStatus.setText(R.string.buy_again);

        // Restores the grid and the arrow from the record, so expansion survives scrolling.
        holder.gridView.setVisibility(info.mVisibility);
        holder.pullDown.setImageResource(info.mVisibility == View.GONE ?
                R.drawable.pull_down : R.drawable.pull_up);

        if (getCount() > 0) {
            // The last row hides its divider and the other rows show it, which resets recycled
            // rows.
            if (position == getCount() - 1) {      //最后一条隐藏
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }

        // This replaces the earlier listener with one bound to this record. The grid visibility is
        // chosen from isOpen before it flips, and the arrow from the flipped value. For example,
        // isOpen true hides the grid, sets isOpen to false and shows pull_down.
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
                recordsBuyComboListener.getNetData(info);
            }
        });

        // Each bind parses the permissions anew. On a JSONException the trace is printed and the
        // grid keeps its previous adapter.
        try {
            List<BuyCenterInnerInfo> dataList = BuyCenterInnerInfo.fromJsonInnerArray(info.permission_list);
            GridViewAdapter adapter = new GridViewAdapter(context, dataList);
            holder.gridView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the adapter is set, so the height is measured against the current items.
        GridViewUtils.setGridViewHeight(holder.gridView, 3);
        return convertView;
    }

    class ViewHolder {
        private LinearLayout layoutLeft;
        private ImageView pullDown;
        private TextView comboName;
        private TextView comboCoin;
        private TextView serverDesc;
        private TextView buyStatus;
        private TextView buyTime;
        private LinearLayout layoutBuy;
        private MGridView gridView;
        private View line;

    }
}
