/*
 * Caches the views of one chat message row, split into a left and a right side, each with its own
 * name, text, time, avatar, progress and bubble views, plus an audio bubble and duration, size and
 * play views.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

public final class ChatMessageViewHolder
    {
		LinearLayout leftContainer, rightContainer ,rightBubbleLayout;
        TextView timeLabel;
        ImageView leftAvatar,rightAvatar,rightStatus;
        TextView leftName, leftText, rightName, rightText, leftTime, rightTime, leftStatus;
        View leftProgress, rightProgress, leftBubble, rightBubble,container;
        AudioPlayBubble audioBubble;
        TextView leftDuration, leftSize, rightDuration;
        View leftPlay, rightPlay;
		/**
		 * The adapter argument is not stored, so every field starts as null until it is assigned.
		 */
		public ChatMessageViewHolder(StateListAdapter stateListAdapter)
		{

		}
    }
