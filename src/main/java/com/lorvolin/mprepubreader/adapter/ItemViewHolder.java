/*
 * Keeps a list cell's thumbnail, title, type icon and bottom icon view together.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    // 缩略图
    ImageView targetIcon;
    // 标题
    TextView bottomText;
    // 标志icon
    ImageView typeIcon;
    View bottomIconView;
}
