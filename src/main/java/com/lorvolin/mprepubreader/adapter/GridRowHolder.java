/*
 * Caches the views of one grid row so a recycled row skips repeated lookups.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.MyGridView;

final class GridRowHolder
{
	TextView subtitleText;
	TextView titleText;
	RelativeLayout root;
	MyGridView grid;
}
