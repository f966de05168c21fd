package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.CicleIconImageView;

/**
 * Row view references for a circular icon and two text lines.
 */
final class CircleIconViewHolder
{

	public CicleIconImageView icon;

	public TextView title;
	public TextView subtitle;
}
