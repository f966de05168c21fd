/*
 * Backs a three-column image picker grid whose first cell is a fixed camera tile and whose other
 * cells show thumbnails of the listed image files, one of which can be marked as checked. Position
 * 0 is view type 0; a position p of 1 or more shows item p - 1, which is why getCount adds one to
 * the list size. checkedPosition holds the grid position of the checked cell, or -1 for none, and
 * sets the checkbox and status icon of each cell as it is bound.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.adapter.ItemSelectedListener;
import viewutil.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.widgets.nomal.MyImageView;

import java.io.File;
import java.util.List;

public final class ImageGridAdapter extends BaseAdapter
{
	
	private Context context;
	private int columnWidth;
	
	public ImageGridAdapter(Context context, List items) 
	{
		this.context = context;
		this.items = items;
		// Square cell side is the screen width minus a 4dp margin, split in three; e.g. a 1080px
		// width with 4dp as 12px gives 1068 / 3 = 356px.
		columnWidth = (context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(context, 4)) / 3;
	}
	
	public int getCheckedPosition() 
	{
		return checkedPosition;
	}
	
	public void setListener(ItemSelectedListener listener)
	{
		this.listener = listener;
	}

	int checkedPosition = -1;
	
	@Override
	public  int getCount()
	{
		// A null list still yields one cell, the camera tile.
		int count = 0;
		if (items == null) 
		{
			count = 0;
		} 
		else 
		{
			count = items.size();
		}
		//有拍照选项
		count = count + 1;
		return count;
	}
	
	@Override
	public  Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public  long getItemId(int position)
	{
		return 0;
	}
	
	private List items;
	private Point thumbSize;
	ItemSelectedListener listener;
	
	@Override
	public  int getViewTypeCount() 
	{
		return 2;
	}
	
	@Override
	public  int getItemViewType(int position) 
	{
		if (position == 0)
		{
			return 0;
		}
		else 
		{
			return 1;
		}
	}
	
	@Override
	public  View getView(int position, View convertview, ViewGroup viewgroup) 
	{
		int type = getItemViewType(position);
		if (type == 0)
		{
			// The camera tile ignores convertview and is inflated fresh each time, so only image
			// cells reuse views.
			View view = LayoutInflater.from(context).inflate(R.layout.camera_list_item, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
			view.setLayoutParams(layoutParams);
			return view;
		}
		
		if (convertview == null)
		{
			convertview = LayoutInflater.from(context).inflate(R.layout.image_list_item, null);
		}
		ImageCheckHolder holder = (ImageCheckHolder) convertview.getTag();
		if (holder == null)
		{
			holder = new ImageCheckHolder();
			holder.checkBox = (CheckBox) convertview.findViewById(R.id.image_check);
			holder.thumbnail = (MyImageView) convertview.findViewById(R.id.image_content);
			holder.icon = (ImageView)convertview.findViewById(R.id.image_status);
			convertview.setTag(holder);
			
			// The listener is attached only when a holder is first created; the checkbox tag set
			// below is refreshed on every bind, so it always carries the current position.
			holder.checkBox.setOnClickListener(new ItemClickListener2(this, 5));
		}
		
		holder.checkBox.setTag(Integer.valueOf(position));
		// Only the checked cell shows a ticked box and the status icon; every other cell is reset
		// here because recycled views keep their old state.
		if (checkedPosition == position) 
		{
			holder.checkBox.setChecked(true);
			holder.icon.setVisibility(View.VISIBLE);
		} 
		else 
		{
			holder.checkBox.setChecked(false);
			holder.icon.setVisibility(View.GONE);
		}
		if (thumbSize == null) 
		{
			thumbSize = new Point(columnWidth, columnWidth);
		}

		// The grid position minus one indexes the list because cell 0 is the camera tile; the
		// thumbnail is center-cropped, not animated, and skips Glide's memory cache.
		DrawableRequestBuilder loader=Glide.with(context).load(new File(((ImageFile) items.get(position - 1)).getPath()));
        loader.centerCrop();
        loader.dontAnimate();
        loader.placeholder(R.drawable.ic_photo_loading);
        loader.error(R.drawable.ic_photo_loading);
        loader.skipMemoryCache(true);
        loader.into(holder.thumbnail);
		return convertview;
	}

}
