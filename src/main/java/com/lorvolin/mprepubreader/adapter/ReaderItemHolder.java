package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * View holder for a reader row: name, time and avatar.
 */
final class ReaderItemHolder {
    public TextView nameText;
    public TextView timeText;
    public CicleIconImageView avatar;
}
