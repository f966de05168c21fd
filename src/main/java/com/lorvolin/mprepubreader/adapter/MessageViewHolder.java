package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * Plain holder for a message row's views; fields are set by the adapter that inflates the row.
 */
final class MessageViewHolder {
    CicleIconImageView avatar;
    ImageView icon;
    TextView messageText;
    TextView nameText;
    TextView timeText;
}
