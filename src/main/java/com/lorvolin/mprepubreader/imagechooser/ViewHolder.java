/*
 * Caches one grid cell's image and icon views, stored as the view's tag.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.widget.ImageView;

import com.lorvolin.mprepubreader.widgets.nomal.MyImageView;

final class ViewHolder {
    MyImageView image;
    ImageView selectedIcon;
    ImageView statusIcon;
}
