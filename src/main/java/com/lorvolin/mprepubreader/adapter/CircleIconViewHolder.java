/*
 * Holds a circular icon view and its title and subtitle texts for one row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

final class CircleIconViewHolder
{

	public CircleImageView icon;

	public TextView title;
	public TextView subtitle;
}
