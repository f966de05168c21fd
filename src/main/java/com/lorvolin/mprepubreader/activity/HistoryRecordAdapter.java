package com.lorvolin.mprepubreader.activity;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.HistoryRecordEntity;

/**
 * Item count and binding read the shared static list SweepRecordActivity.historyItems, so it must
 * not change without notifying the adapter.
 */
final class HistoryRecordAdapter extends androidx.recyclerview.widget.k0_2 {
    @Override
    public final int c() {
        return SweepRecordActivity.historyItems.size();
    }

    @Override
    public final androidx.recyclerview.widget.i1_2 j(RecyclerView recyclerView, int i) {
        return new IsliCodeHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.history_item, recyclerView, false));
    }

    @Override
    public final void i(androidx.recyclerview.widget.i1_2 holder, int i) {
        ((IsliCodeHolder) holder).bind((HistoryRecordEntity) SweepRecordActivity.historyItems.get(i));
    }
}
