package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * View holder for a note row with an avatar and three text lines.
 */
final class NoteItemHolder4 {
	CicleIconImageView avatar;
	ImageView icon;
	TextView detailText;
	TextView subtitleText;
	TextView titleText;
}
