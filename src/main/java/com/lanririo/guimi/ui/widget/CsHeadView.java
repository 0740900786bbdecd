/*
 * Shows a header with a staging-credit line and a horizontal, scrolling row of goods-kind names.
 * The constructor inflates the layout and prepares the row, and the two setters fill them from
 * server data. The setters can be called in either order and again later.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.xaa.library_csloan_api.model.CsUserInfo;

import java.util.List;

/**
 * Header of the staging mall: the user's staging credit and a table of the goods kinds.
 */
public class CsHeadView extends LinearLayout {
    private final TextView stagingInfoText;
    private final RecyclerView table;

    public CsHeadView(Context context) {
        super(context);
        inflate(context, R.layout.view_cs_head, this);
        stagingInfoText = (TextView) findViewById(R.id.lch_tv_staging_info);
        table = (RecyclerView) findViewById(R.id.lch_staging_mall_table);
        // Kinds are laid out left to right and scroll sideways.
        table.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The string gets the available limit first, then the credit limit.
     */
    public void setStagingInfo(CsUserInfo info) {
        stagingInfoText.setText(getContext().getString(R.string.cs_staging_info, info.getAvailableLimit(), info.getCreditLimit()));
    }

    /**
     * Each call installs a new adapter over the list from this kinds object. The list is read once
     * here, so later changes to kinds need another call.
     */
    public void setTable(MallGoodsKinds kinds) {
        final List<MallGoodsKinds.ResultBean.KindBean> list = kinds.getResult().getList();
        table.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                // Padding is in raw pixels, not dp.
                text.setPadding(24, 12, 24, 12);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(list.get(position).getKind_name());
            }

            @Override
            public int getItemCount() {
                // A null list shows no cells, so onBindViewHolder is never reached with it.
                return list == null ? 0 : list.size();
            }
        });
    }
}
