/*
 * RecyclerView adapter over the static SweepRecordActivity.historyItems list: each row inflates
 * history_item into an IsliCodeHolder and binds the HistoryRecordEntity at its position.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.ViewGroup;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.HistoryRecordEntity;

final class HistoryRecordAdapter extends RecyclerView.Adapter {
    @Override
    public final int getItemCount() {
        // The count is read live from the shared list, so any change to it must be followed by a
        // notify call on this adapter before the next layout.
        return SweepRecordActivity.historyItems.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IsliCodeHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((IsliCodeHolder) holder).bind((HistoryRecordEntity) SweepRecordActivity.historyItems.get(position));
    }
}
