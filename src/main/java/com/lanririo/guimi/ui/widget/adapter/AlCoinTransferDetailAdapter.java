/*
 * Lists coin transaction records, with each row showing a description, a creation time and an
 * amount. Rows are recycled, and a ViewHolder kept in the view's tag avoids repeated lookups.
 * Tapping a row of type 3 or 4 opens AifTransactionDetailActivity with that record's type and
 * order id.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.AifTransactionDetailActivity;
import com.lanririo.guimi.vo.gson.AlCoinTradeDetailNetInfo;

import java.util.List;

public class AlCoinTransferDetailAdapter extends BaseNoMoreAdapter<AlCoinTradeDetailNetInfo.ResultBean.DataBean.ListBean> {
    public AlCoinTransferDetailAdapter(List<AlCoinTradeDetailNetInfo.ResultBean.DataBean.ListBean> list, Context context) {
        super(list, context);
    }

    @Override
    protected View handleNormalData(final int position, View convertView, ViewGroup parent) {
        View view;
        // A row is inflated only when there is no view to recycle. Its holder goes into the tag so
        // later binds can skip the view lookups.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_al_coin_trasfer_detail, null);
            view.setTag(new ViewHolder(view));
        } else {
            view = convertView;
        }
        // Data is set on both paths, so a recycled row always shows the item at this position.
        setData((ViewHolder) view.getTag(), list.get(position));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched again when the tap happens. Types 3 and 4 both pass their
                // own type to the detail screen, and a tap on any other type does nothing.
                if (list.get(position).getType() == 3) {
                    context.startActivity(AifTransactionDetailActivity
                            .buildIntent(context, list.get(position).getType(), list.get(position).getOrder_id()));
                } else if (list.get(position).getType() == 4) {
                    context.startActivity(AifTransactionDetailActivity
                            .buildIntent(context, list.get(position).getType(), list.get(position).getOrder_id()));
                }
            }
        });

        return view;
    }

    private void setData(ViewHolder holder, AlCoinTradeDetailNetInfo.ResultBean.DataBean.ListBean bean) {
        holder.descriptionTxt.setText(bean.getTransaction_type());
        holder.timeTxt.setText(bean.getCreate_time());
        // The amount is turned into a string by concatenation before it is displayed.
        holder.amountTxt.setText(bean.getAmount()+"");
    }

    static class ViewHolder {
        @BindView(R.id.description_txt)
        TextView descriptionTxt;
        @BindView(R.id.time_txt)
        TextView timeTxt;
        @BindView(R.id.amount_txt)
        TextView amountTxt;

        /**
         * Fills the three annotated fields from the row view.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
