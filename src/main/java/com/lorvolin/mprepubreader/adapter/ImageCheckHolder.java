/*
 * Caches one item's thumbnail, icon and checkbox views so a recycled row reuses them without new
 * lookups.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.lorvolin.mprepubreader.widgets.nomal.MyImageView;

public final class ImageCheckHolder{
	/**
	 * thumbnail image
	 */
	MyImageView thumbnail;
	
	/**
	 * icon image
	 */
	ImageView icon;
	
	/**
	 * item checkbox
	 */
	CheckBox checkBox;
}
