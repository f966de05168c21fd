/*
 * Keeps one row's circular avatar plus its content, line, name, relation and time text views.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class AvatarTextHolder {
    public CircleImageView avatarView;
    public TextView contentText;
    public TextView lineView;
    public TextView nameText;
    public TextView relationText;
    public TextView timeText;
}
