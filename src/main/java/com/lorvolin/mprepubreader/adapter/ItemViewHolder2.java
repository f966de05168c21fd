/*
 * Holds the view references for one note row: a title, a tag strip, the audio, picture, video and
 * text sections, a footer and an extra view. It has fields only and no behavior.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;

final class ItemViewHolder2 {

    View rootView;
    public TextView titleText;
    public ViewFixedTags tagsView;
    public View audioLayout;
    public View picLayout;
    public ImageView picImage;
    public TextView gifImage;
    public View videoLayout;
    public ImageView thumbImage;
    public ImageView playImage;
    public View textLayout;
    public View footerView;
    public View extraView;

    ItemViewHolder2() {
    }
}
