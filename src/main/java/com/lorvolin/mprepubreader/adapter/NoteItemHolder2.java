/*
 * Holds the title, time, content, avatar and badge views of one recycled note row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class NoteItemHolder2 {
    public TextView titleView;
    public TextView timeView;
    public TextView contentView;
    public ImageView avatarView;
    public ImageView badgeView;
}
