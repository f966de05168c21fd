/*
 * Groups the view references of one note row: an audio play bubble, a circular avatar, media and
 * type icons, five text views and three plain views.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import de.hdodenhof.circleimageview.CircleImageView;

final class NoteItemHolder3 {
    AudioPlayBubble audioBubble;
    CircleImageView avatarView;
    TextView contentText;
    TextView countText;
    View dividerView;
    View playerView;
    View actionView;
    ImageView mediaIcon;
    TextView nameText;
    TextView statusText;
    TextView timeText;
    ImageView typeIcon;
}
