/*
 * Holds an icon, a status icon, and title and subtitle texts for one row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ImageTextViewHolder
{

	ImageView icon;

	ImageView statusIcon;

	TextView title;
	TextView subtitle;
}
