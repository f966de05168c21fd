package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * Holds the name, content, time, avatar, picture and root views of one row.
 */
final class AvatarViewHolder {
    // 名称
    public TextView nameView;
    // 内容
    public TextView contentView;
    // 时间
    public TextView timeView;
    // 头像
    public CicleIconImageView avatarView;
    public ImageView picView;
    public View rootView;
}
