/*
 * Plain holder of view references for one file list row: progress bars, name and size text, cover
 * image, a tag strip, and many status and action icons. It has no logic or constructor, so the
 * code that inflates the row must fill each field before it is used.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CircleProgressBar;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;

final class FileItemViewHolder {
    public View actionView;
    public ProgressBar progressBar;
    public ViewFixedTags tags;
    public TextView nameText;
    public View bottomView;
    public ImageView coverImage;
    public ImageView badgeIcon;
    public CircleProgressBar circleProgress;
    public ImageView checkIcon;
    public ImageView deleteIcon;
    public View detailView;
    public ImageView editIcon;
    public ImageView statusIcon;
    public View infoView;
    public ImageView lockIcon;
    public ImageView moreIcon;
    public View overlayView;
    public View selectorView;
    public ImageView starIcon;
    public ImageView startIcon;
    public ImageView stopIcon;
    public ImageView pauseIcon;
    public ImageView cancelIcon;
    public ImageView retryIcon;
    public ImageView openIcon;
    public TextView typeIcon;
    /**
     * Unlike the public fields above, divider and sizeText are package-private, so only classes in
     * this adapter package can set them.
     */
    View divider;
    TextView sizeText;
}
