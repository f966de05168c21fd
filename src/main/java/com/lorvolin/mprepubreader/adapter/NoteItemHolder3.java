package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * View references for one note list row, kept as the view tag to avoid repeated lookups.
 */
final class NoteItemHolder3 {
    AudioPlayBubble audioBubble;
    CicleIconImageView avatarView;
    TextView contentText;
    TextView countText;
    View dividerView;
    View mediaLayout;
    View bottomView;
    ImageView mediaIcon;
    TextView nameText;
    TextView statusText;
    TextView timeText;
    ImageView typeIcon;
}
