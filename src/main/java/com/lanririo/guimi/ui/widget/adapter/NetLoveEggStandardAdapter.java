/*
 * Shows a row of mode images, each of which can be tapped on or off, with at most one on at a
 * time. Which constructor is used decides whether the entries come from the online list or the
 * single list. isOnlineMode then picks that list for every count, image and click. A tap swaps the
 * tapped item's image, tells the OutListener the position and the new state, and refreshes the
 * whole list so that any other item returns to its unselected image.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.gson.BlueDeviceDetailInfo;

import java.util.List;

public class NetLoveEggStandardAdapter extends RecyclerView.Adapter {
    OutListener listener;
    private List<BlueDeviceDetailInfo.ResultBean.SingleModeBean> singleModeList;
    private List<BlueDeviceDetailInfo.ResultBean.OnlineModeBean> onlineModeList;
    /**
     * This is set only by the second constructor. That constructor never reads the value of its
     * Boolean argument, so any call to it, even with false, turns online mode on.
     */
    private boolean isOnlineMode = false;
    /**
     * -1 means nothing is selected. This is the starting state, and it is restored when the
     * selected item is tapped again.
     */
    private int selectedPosition = -1;
    private Context context;

    public NetLoveEggStandardAdapter(Context context, List<BlueDeviceDetailInfo.ResultBean.SingleModeBean> singleModeList) {
        this.context = context;
        this.singleModeList = singleModeList;
    }

    public NetLoveEggStandardAdapter(Context context, List<BlueDeviceDetailInfo.ResultBean.OnlineModeBean> onlineModeList, Boolean onlineFlag) {
        this.context = context;
        this.onlineModeList = onlineModeList;
        isOnlineMode = true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false keeps the item layout's own layout parameters
        // without adding the view to the parent yet.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_net_device_standard, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // The image address is parsed from whichever list the mode uses, for example the selected
        // image of online entry 2 when position 2 is the selected one.
        if (position == selectedPosition) {
            itemHolder.image.setImageURI(isOnlineMode ?
                    Uri.parse(onlineModeList.get(position).getSelected_image()) : Uri.parse(singleModeList.get(position).getSelected_image()));
        } else {
            itemHolder.image.setImageURI(isOnlineMode ?
                    Uri.parse(onlineModeList.get(position).getUn_selected_image()) : Uri.parse(singleModeList.get(position).getUn_selected_image()));
        }

        itemHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected item clears the selection. Tapping any other item moves the
                // selection to it.
                if (position == selectedPosition) {
                    selectedPosition = -1;
                    // The tapped image is updated at once. The notifyDataSetChanged below also
                    // redraws the item that lost its selection.
                    itemHolder.image.setImageURI(Uri.parse(isOnlineMode ?
                            onlineModeList.get(position).getUn_selected_image() : singleModeList.get(position).getUn_selected_image()));

                    if (listener != null) {
                        listener.onClick(position, false);
                    }
                } else {
                    selectedPosition = position;
                    itemHolder.image.setImageURI(Uri.parse(isOnlineMode ?
                            onlineModeList.get(position).getSelected_image() : singleModeList.get(position).getSelected_image()));

                    if (listener != null) {
                        listener.onClick(position, true);
                    }
                }
                // The full refresh rebinds every item, so each one redraws from selectedPosition
                // and each gets a new handler.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only the list for the active mode is read. The other list is never set and stays null.
        return isOnlineMode ? onlineModeList.size() : singleModeList.size();
    }

    public int getCurrentPosttion() {
        return selectedPosition;
    }

    /**
     * Only stores the position and does not refresh the list, so the new selection shows only
     * after the caller notifies a change.
     */
    public void setCurrentPosttion(int pos) {
        selectedPosition = pos;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        XAADraweeView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (XAADraweeView) itemView.findViewById(R.id.ands_image);
        }
    }

    public void setOutListener(OutListener listener) {
        this.listener = listener;
    }

    /**
     * pos is the tapped index in the active list. selected is true when the tap selected the item
     * and false when it cleared it.
     */
    public interface OutListener {
        void onClick(int pos, boolean selected);
    }
}
