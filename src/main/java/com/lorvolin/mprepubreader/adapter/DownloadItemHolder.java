/*
 * Plain holder of one download row's views with no behaviour of its own; its users set and read
 * the public fields directly.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadItemHolder {
   public View rootView;
   public TextView titleView;
   public TextView subtitleView;
   public TextView progressTextView;
   public ProgressBar progressBar;
   public ImageView coverImage;
   public ImageView badgeImage;
}
