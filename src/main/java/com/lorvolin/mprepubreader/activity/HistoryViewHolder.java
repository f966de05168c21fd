/*
 * Binds one reading-history record to a list row, showing the day and month it was read plus the
 * labelled book name and author. Row clicks go to DispatchClickListener with code 12, together
 * with this holder and the adapter; the listener can read the bound record from the record field.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.HistoryRecordEntity;

final class HistoryViewHolder extends RecyclerView.ViewHolder {

    private TextView timeView;
    private TextView bookNameView;
    private TextView authorView;
    HistoryRecordEntity record;

    public HistoryViewHolder(final HistoryRecordAdapter adapter, View view) {
        super(view);
        this.timeView = (TextView) view.findViewById(R.id.history_txt_time);
        this.bookNameView = (TextView) view.findViewById(R.id.history_txt_bookname);
        this.authorView = (TextView) view.findViewById(R.id.history_txt_author);
        view.setOnClickListener(new DispatchClickListener(12,this, adapter));
    }

    public void bind(HistoryRecordEntity record) {
        this.record = record;
        // readtime must hold a year-month-day date before its first space. Day and month are shown
        // on two lines, and fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException.
        String readtime = record.readtime.split(" ")[0];
        final String[] dateParts = readtime.split("-");
        timeView.setText(dateParts[2] + "日\n" + dateParts[1] + "月");
        CommonUtils.appendAndShow(new StringBuilder("书名:"), record.bookname, bookNameView);
        CommonUtils.appendAndShow(new StringBuilder("作者:"), record.bookauthor, authorView);
    }

}
