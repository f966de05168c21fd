package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds references to one grid cell's views, four image views, five text views and four relative
 * layouts, and carries no behaviour of its own.
 */
final class GridItemHolder {
    ImageView actionImage;
    ImageView badgeImage;
    ImageView checkImage;
    ImageView iconLeft;
    TextView iconRight;
    TextView moreImage;
    RelativeLayout layoutBottom;
    TextView countText;
    RelativeLayout layoutExtra;
    RelativeLayout layoutOverlay;
    RelativeLayout layoutTop;
    TextView subtitleText;
    TextView titleText;
}
