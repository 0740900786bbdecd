package com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies the rows of a RecyclerViewEndlessAdapter: counts, items, view types and holders.
 */
public interface IRecyclerViewIntermediary {
    int getItemCount();

    Object getItem(int position);

    RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    void populateViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemViewType(int position);
}
