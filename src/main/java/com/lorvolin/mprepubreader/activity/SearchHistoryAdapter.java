/*
 * Shows a list of search-history strings in a list view, one inflated row per entry with the
 * string in its text view. Rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistoryAdapter extends BaseAdapter{
	
	public List items;
	private LayoutInflater inflater;

	/**
	 * A null list leaves an empty list, so getCount returns 0. A non-null list is kept by
	 * reference and shared with the caller, not copied.
	 */
	public SearchHistoryAdapter(Context context, ArrayList list){
		items = new ArrayList();
		inflater = LayoutInflater.from(context);
		if (list != null){
			items = list;
		}
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{	
	  // An empty list returns null, but a position outside a non-empty list still throws from
	  // List.get.
	  if (items.size() != 0){
	    return items.get(position);
	  }
	  return null;
	}

	@Override
	public final long getItemId(int position)
	{
	    return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{	
		String text = (String)items.get(position);
		ViewHolder viewHolder;
		if (convertView == null){
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the row root gets no layout params from the list
            // view.
            convertView = inflater.inflate(R.layout.search_history_listview_item, null);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.video_name);
            convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.textView.setText(text);
		return convertView;
	}
}
