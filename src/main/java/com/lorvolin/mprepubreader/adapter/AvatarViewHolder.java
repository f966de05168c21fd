/*
 * Groups the name, content, time, avatar, relation icon and divider views of one list row in one
 * object.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class AvatarViewHolder {
    // 名称
    public TextView nameText;
    // 内容
    public TextView catalogText;
    // 时间
    public TextView relationText;
    // 头像
    public CircleImageView avatarView;
    public ImageView relationImage;
    public View lineView;
}
