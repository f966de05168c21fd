/*
 * Holds the name, time and round avatar views of one reader row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class ReaderItemHolder {
    public TextView nameText;
    public TextView timeText;
    public CircleImageView avatar;
}
