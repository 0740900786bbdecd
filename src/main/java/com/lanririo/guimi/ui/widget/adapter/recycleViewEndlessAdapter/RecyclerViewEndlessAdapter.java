/*
 * Forwards each RecyclerView.Adapter callback to the matching intermediary method: holder
 * creation, binding, count and view type. The intermediary alone decides every row. After its data
 * changes, this adapter's notify methods are what tell the RecyclerView.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose rows an IRecyclerViewIntermediary supplies.
 */
public class RecyclerViewEndlessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final IRecyclerViewIntermediary intermediary;

    public RecyclerViewEndlessAdapter(IRecyclerViewIntermediary intermediary) {
        this.intermediary = intermediary;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value the intermediary's getItemViewType returned, handed back to it.
        return intermediary.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        intermediary.populateViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return intermediary.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return intermediary.getItemViewType(position);
    }
}
