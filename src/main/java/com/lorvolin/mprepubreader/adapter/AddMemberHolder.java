/*
 * Holds the avatar, checkbox, letter header and name views of one selectable contact row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class AddMemberHolder {
    public CircleImageView avatarView;
    public CheckBox checkBox;
    public TextView catalogText;
    public TextView nameText;
}
