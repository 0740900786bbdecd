/*
 * Backs a list of order-guide settings rows, built with modes 1, 2 and 3 in that order, each
 * showing its description and an on or off label. updateSwicthStatus copies server config into the
 * rows, and switchStatus flips the rows of one mode; both then redraw every row with
 * notifyDataSetChanged. Tapping a row opens DIDIOrderDetailSetting with that row's object as an
 * extra, so the detail screen receives the row state as last updated here.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.R;
import com.lanririo.guimi.net.DIDIConfigBean;
import com.lanririo.guimi.ui.DIDIOrderDetailSetting;
import com.lanririo.guimi.vo.DIDICommnentInfo;
import com.lanririo.guimi.vo.DIDIOrderGuideInfo;

import java.util.ArrayList;
import java.util.List;

public class DIDIRecipientOrderSettingAdapter extends RecyclerView.Adapter{

    /**
     * Row order here is display order, and the RecyclerView position indexes this list directly.
     */
    List<DIDIOrderGuideInfo> guideList = new ArrayList<>();
    Context context;
    public DIDIRecipientOrderSettingAdapter(Context context) {
        this.context = context;
        guideList.add(new DIDIOrderGuideInfo(1));
        guideList.add(new DIDIOrderGuideInfo(2));
        guideList.add(new DIDIOrderGuideInfo(3));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_didi_recipient_order,parent,false);
        return new ViewHoder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ViewHoder hoder = (ViewHoder) holder;
        hoder.text.setText(guideList.get(position).description);
        // Only a switchStatus of exactly 1 reads as on; 0 or any other value shows the off string.
        hoder.status.setText(guideList.get(position).switchStatus==1?context.getString(R.string.on):context.getString(R.string.off));
        hoder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DIDIOrderDetailSetting.class);
                // The row object itself goes into the Intent through the Serializable or
                // Parcelable overload of putExtra, so the detail screen sees the values last
                // written by updateSwicthStatus or switchStatus.
                intent.putExtra("DIDI_SETTING_MODEL", guideList.get(position));
                context.startActivity(intent);
            }
        });

    }

    static class ViewHoder extends RecyclerView.ViewHolder{

        @BindView(R.id.status)
        TextView status;

        @BindView(R.id.text)
        TextView text;

        public ViewHoder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; status and text stay null until this call
            // runs.
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Copies each row's switch state, average star, comment total and labels from the config.
     */
    public void updateSwicthStatus(DIDIConfigBean didiConfigBean){
        for (DIDIOrderGuideInfo info:guideList){
            // Labels are cleared before each refill so that repeated updates replace the previous
            // label list rather than append to it; a mode 1 row is left with no labels at all.
            info.commnentInfoList.clear();
            switch (info.mode){
                // Status arrives as a string, and Integer.valueOf throws NumberFormatException if
                // it is not a plain integer, which ends the loop and leaves later rows unchanged.
                case 1: info.switchStatus = Integer.valueOf(didiConfigBean.getResult().getFollow_status()); break;
                case 2:
                    info.switchStatus = Integer.valueOf(didiConfigBean.getResult().getVoice_status());
                    // The average star rating is narrowed to float and stored in length, while
                    // times holds the comment total.
                    info.length = (float) didiConfigBean.getResult().getVoice().getAvg_star();
                    info.times = didiConfigBean.getResult().getVoice().getComment_total();
                    for (DIDIConfigBean.ResultBean.VoiceBean.FinishLabelBean bean:
                        didiConfigBean.getResult().getVoice().getFinish_label() ) {
                        info.commnentInfoList.add(new DIDICommnentInfo(bean.getLabel_content(),bean.getLabel_id(),bean.getComment_total()));
                    }
                    break;
                case 3:
                    info.switchStatus = Integer.valueOf(didiConfigBean.getResult().getVideo_status());
                    info.length = (float) didiConfigBean.getResult().getVideo().getAvg_star();
                    info.times = didiConfigBean.getResult().getVideo().getComment_total();
                    for (DIDIConfigBean.ResultBean.VideoBean.FinishLabelBeanX bean:
                            didiConfigBean.getResult().getVideo().getFinish_label() ) {
                        info.commnentInfoList.add(new DIDICommnentInfo(bean.getLabel_content(),bean.getLabel_id(),bean.getComment_total()));
                    }
                    break;
                case 4:
                    info.switchStatus = Integer.valueOf(didiConfigBean.getResult().getYt_status());
                    info.length = (float) didiConfigBean.getResult().getYt().getAvg_star();
                    info.times = didiConfigBean.getResult().getYt().getComment_total();
                    for (DIDIConfigBean.ResultBean.YtBean.FinishLabelBeanXX bean:
                            didiConfigBean.getResult().getYt().getFinish_label() ) {
                        info.commnentInfoList.add(new DIDICommnentInfo(bean.getLabel_content(),bean.getLabel_id(),bean.getComment_total()));
                    }
                    break;
            }
        }
        // One full redraw after all rows are updated, rather than one per row.
        notifyDataSetChanged();
    }

    public void switchStatus(int mode){

        for (DIDIOrderGuideInfo orderGuideInfo:guideList){
            if (orderGuideInfo.mode == mode){
                // Each row whose mode matches toggles itself through its own switchStatus(); if no
                // mode matches, nothing changes but the list still redraws.
                orderGuideInfo.switchStatus();
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return guideList.size();
    }
}
