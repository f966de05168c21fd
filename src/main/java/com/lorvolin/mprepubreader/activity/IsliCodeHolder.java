package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.entity.HistoryRecordEntity;

/**
 * One row of the scan history: the book's name, author and read time; a click opens the page of
 * its prefix code (DispatchClickListener's default branch). The texts are added in code because
 * the row layout has none.
 */
final class IsliCodeHolder extends RecyclerView.ViewHolder {
    HistoryRecordEntity tagResult;
    private final TextView nameText;
    private final TextView infoText;

    IsliCodeHolder(HistoryRecordAdapter adapter, View view) {
        super(view);
        nameText = new TextView(view.getContext());
        infoText = new TextView(view.getContext());
        ((ViewGroup) view).addView(nameText);
        ((ViewGroup) view).addView(infoText);
        view.setOnClickListener(new DispatchClickListener(12, this, null));
    }

    void bind(HistoryRecordEntity record) {
        tagResult = record;
        nameText.setText(record.bookname);
        infoText.setText(record.bookauthor + "  " + record.readtime);
    }
}
