/*
 * Caches a row's icon, title, subtitle, a TextView named thumbImage, and the root view.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SimpleViewHolder {
    ImageView iconImage;
    TextView titleText;
    TextView subtitleText;
    TextView thumbImage;
    View rootView;
}
