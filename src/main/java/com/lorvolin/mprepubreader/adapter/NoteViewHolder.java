/*
 * Holds the views of one note row. Its audio bubble is what AudioItemClickListener kind 0 hands to
 * VoicePlayer when the row's audio is clicked.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class NoteViewHolder {
    ImageView icon;
    TextView nameText;
    TextView timeText;
    View divider;
    TextView countText;
    ImageView moreIcon;
    RelativeLayout contentLayout;
    RelativeLayout mediaLayout;
    ImageView mediaImage;
    ImageView playIcon;
    TextView durationText;
    ImageView deleteIcon;
    RelativeLayout bottomLayout;
    View shadow;
    View actionBar;
    View spacer;
    TextView dateText;
    TextView contentText;
    LinearLayout audioLayout;
    /**
     * Passed to VoicePlayer.togglePlay together with the row position.
     */
    AudioPlayBubble audioBubble;
}
