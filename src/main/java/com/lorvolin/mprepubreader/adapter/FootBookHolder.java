package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CircleProgressBar;

/**
 * Caches the views of one bookmark row, so BookmarkAdapter.getView looks them up once per inflated
 * row and reads them back from the report_tags tag on reuse.
 */
final class FootBookHolder {
    public View rootView;
    public ImageView bookIcon;
    public TextView bookName;
    public TextView author;
    public TextView comments;
    public TextView selectIcon;
    public View progressLayout;
    public View freeTag;
    public ProgressBar progressBar;
    public View bookView;
    public View bookLayout;

    public CircleProgressBar circleProgress;
}
