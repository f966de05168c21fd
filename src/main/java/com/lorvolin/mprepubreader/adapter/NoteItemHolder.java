/*
 * Caches one note row's child views so each is looked up once per inflated row: images, the title,
 * author, description and price texts, the note, free and bottom layouts, and an audio play bubble
 * in its container.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class NoteItemHolder {
    ImageView avatarView;
    ImageView coverView;
    TextView badgeIcon;
    TextView titleText;
    TextView authorText;
    TextView descriptionText;
    TextView openText;
    View rootView;
    RelativeLayout noteLayout;
    TextView priceText;
    RelativeLayout freeLayout;
    ImageView playIcon;
    TextView thumbView;
    ImageView statusIcon;
    LinearLayout bubbleContainer;
    AudioPlayBubble audioBubble;
    RelativeLayout bottomLayout;
    ImageView actionIcon;
}
