/*
 * Holds references to a note row's avatar, icon and three text views; nothing is looked up here.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class NoteItemHolder4 {
	CircleImageView avatar;
	ImageView icon;
	TextView detailText;
	TextView subtitleText;
	TextView titleText;
}
