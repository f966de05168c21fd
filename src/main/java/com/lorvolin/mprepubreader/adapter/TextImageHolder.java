/*
 * Caches a row's title text and icon image views for reuse.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class TextImageHolder
{
	TextView titleText;
	ImageView iconImage;
}
