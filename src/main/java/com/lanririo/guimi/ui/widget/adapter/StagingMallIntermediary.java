/*
 * Supplies a list with a header view at position 0 and one goods row for each later position, with
 * goods index equal to position minus 1. The header is a single CsHeadView kept in headView.
 * getViewHolder, populateViewHolder, getTableView and refreshStagingInfo all work on that same
 * view. setGoodsKinds and setCsUserInfo only store their values, which appear the next time the
 * header is bound. A tap on a goods row opens that item's detail screen.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xaa.library_csloan_api.model.CsUserInfo;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.MallGoodsDetailActivity;
import com.lanririo.guimi.ui.widget.CsHeadView;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.IRecyclerViewIntermediary;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.lanririo.guimi.vo.gson.StagingMallGoodsList;

import java.util.List;

public class StagingMallIntermediary implements IRecyclerViewIntermediary {


    /**
     * This context is used to build headers outside getViewHolder, to set the photo placeholder
     * and to start the detail screen.
     */
    public Context context;

    private CsUserInfo userInfo;
    private List<StagingMallGoodsList.ResultBean.ListBean> goodsList;
    private MallGoodsKinds goodsKinds;

    /**
     * This is shared by every method that touches the header, so it must point to the header that
     * is on screen for later updates to show.
     */
    CsHeadView headView;

    public StagingMallIntermediary(Context context, List<StagingMallGoodsList.ResultBean.ListBean> goodsList,
                                   MallGoodsKinds goodsKinds, CsUserInfo userInfo) {
        this.context = context;
        this.goodsList = goodsList;
        this.goodsKinds = goodsKinds;
        this.userInfo = userInfo;
    }
    /**
     * Only stores the value. The header shows it the next time position 0 is bound.
     */
    public void setGoodsKinds(MallGoodsKinds goodsKinds){
        this.goodsKinds = goodsKinds;
    }
    public void setCsUserInfo(CsUserInfo userInfo){
        this.userInfo = userInfo;
    }
    @Override
    public int getItemCount() {
        // The extra 1 is the header. With 4 goods there are 5 positions, and positions 1 to 4 are
        // goods.
        return goodsList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // For example, with 3 goods, positions 1 to 3 give indices 0 to 2. Position 0 and any
        // position past 3 give an empty string instead of a goods item.
        if (position > 0 && position <= goodsList.size()) {
            return goodsList.get(position - 1);
        }
        return "";
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 1111 marks the header; getItemViewType returns it only for position 0. A header built
        // earlier by getTableView or refreshStagingInfo and not yet shown is taken as it is;
        // otherwise a new one replaces the headView field, so later setters reach the one on screen.
        if (viewType == 1111) {
            if (headView == null || headView.getParent() != null) {
                headView = new CsHeadView(parent.getContext());
            }
            holder = new CustomViewHolder(headView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_staging_mall, null);
            holder = new ContentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // headView has been set by getViewHolder for the header type by now. A null user info or
        // kinds value is skipped, so the header keeps what it showed before.
        if (position == 0) {
            if(userInfo !=null){
                headView.setStagingInfo(userInfo);
            }

            if(goodsKinds !=null){
                headView.setTable(goodsKinds);
            }
        } else {
            // The handler uses the position from this bind to choose the goods id for the detail
            // screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(MallGoodsDetailActivity.buildIntent(context,goodsList.get(position-1).getGoods_id()));
                }
            });
            ContentViewHolder cholder = (ContentViewHolder) holder;
            cholder.titleText.setText(goodsList.get(position - 1).getGoods_name());
            // The price is shown after a "¥" sign, for example "¥299" for a price of 299.
            cholder.priceText.setText("¥" + goodsList.get(position - 1).getGoods_price());
            cholder.photo.setImageURI(Uri.parse(goodsList.get(position-1).getGoods_img()));
            // The label is shown only when it has text; otherwise it is set to GONE so a recycled
            // row does not keep an old label.
            if(StringUtils.isNotEmpty(goodsList.get(position-1).getActive_goods_label())){
                cholder.activeFlagText.setVisibility(View.VISIBLE);
                cholder.activeFlagText.setText(goodsList.get(position-1).getActive_goods_label());
            }else {
                cholder.activeFlagText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // getViewHolder only tests for 1111. Any other value, including 7898, produces a goods
            // row.
            return 1111;
        } else {
            return 7898;
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView priceText;
        XAADraweeView photo;
        TextView activeFlagText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.asm_item_title);
            priceText = (TextView) itemView.findViewById(R.id.asm_item_month_staging_price);
            photo = (XAADraweeView) itemView.findViewById(R.id.asm_item_photo);
            activeFlagText = (TextView) itemView.findViewById(R.id.asm_tv_active_flag);

            // The photo placeholder is set once, when the holder is created, and reused across
            // later binds.
            photo.setHierarchy(FrescoUtils.buildFitHierarchy(context.getResources(),R.drawable.default_image));
        }
    }


    /**
     * May build a header before the list has asked for one. getViewHolder later takes that header.
     */
    public RecyclerView getTableView() {
        if (headView == null) {
            headView = new CsHeadView(context);
        }
        // The result is cast to RecyclerView, so the header layout must give
        // lch_staging_mall_table a RecyclerView.
        return (RecyclerView) headView.findViewById(R.id.lch_staging_mall_table);
    }

    /**
     * Wraps the header view without adding behaviour of its own. The header content is set through
     * headView.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void refreshStagingInfo(CsUserInfo info) {
        // A null info is ignored. The info is kept, so a header bound later shows it too.
        if (info != null) {
            userInfo = info;
            if (headView == null) {
                headView = new CsHeadView(context);
            }
            headView.setStagingInfo(info);
        }
    }
}
