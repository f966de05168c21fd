package com.lorvolin.mprepubreader.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * View references for one add-member row, stored as the view tag.
 */
final class AddMemberHolder {
    public CicleIconImageView avatarView;
    public CheckBox checkBox;
    public TextView catalogText;
    public TextView nameText;
}
