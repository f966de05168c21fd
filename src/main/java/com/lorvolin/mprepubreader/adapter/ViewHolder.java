/*
 * Holds the child views of one list row in public fields, filled by the code that inflates the
 * row, so a reused row can be rebound without repeated findViewById lookups.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class ViewHolder {
    public ImageView picture;
    public TextView bookNameLabel;
    public TextView sourceLabel;
    public TextView timeLabel;
    public TextView nameLabel;
    public CircleImageView avatarView;
    public TextView contentLabel;
    public TextView messageLabel;
    public ImageView attachmentImage;
    public RelativeLayout contentLayout;
}
