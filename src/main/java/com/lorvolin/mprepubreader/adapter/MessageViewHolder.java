/*
 * Plain holder for the avatar, an icon, and the message, name and time text views of one chat
 * message row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class MessageViewHolder {
    CircleImageView avatar;
    ImageView icon;
    TextView messageText;
    TextView nameText;
    TextView timeText;
}
