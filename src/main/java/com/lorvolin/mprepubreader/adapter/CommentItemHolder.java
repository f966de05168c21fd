/*
 * Caches one row's child views for reuse: the package, courier and order-number texts, a track
 * list and an expandable layout.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class CommentItemHolder {
    TextView packageText;
    TextView courierText;

    ListView trackList;

    RelativeLayout expandLayout;
    TextView orderNumberText;
}
