/*
 * Feeds a list view with classification rows: each row is inflated once, its title view is cached
 * in a ClassTagHolder kept as the view's tag, and a recycled row reuses that holder. Each bind
 * sets the title from the item's className, records the row's position in the holder and attaches
 * a new click listener built from this adapter with the value 1.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.dictionary.BookClassificationListEntity;

import java.util.List;

final class BookClassificationAdapter extends BaseAdapter
{
	final MultiTypeListAdapter outer;
	List items;

	/**
	 * initialize classification list
	 */
	public BookClassificationAdapter(MultiTypeListAdapter outer, List items)
	{
		super();
		this.outer = outer;
		this.items = items;
	}

	public final int getCount()
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
		if (this.items != null)
			return this.items.size();
		return 0;
	}

	public final Object getItem(int position)
	{
		return position;
	}

	public final long getItemId(int position)
	{
		return 0L;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		ClassTagHolder holder;
		if (view == null)
		{
			view = LayoutInflater.from(this.outer.context)
					.inflate(R.layout.list_book_classification, parent, false);
			holder = new ClassTagHolder();
			holder.titleText = (TextView) view.findViewById(R.id.list_book_classification);
			view.setTag(holder);
		}
		else
			holder = (ClassTagHolder) view.getTag();
		// Items must be BookClassificationListEntity objects, or this cast throws.
		holder.titleText.setText(((BookClassificationListEntity) this.items.get(position)).className);
		holder.position = position;
		view.setOnClickListener(new ItemClickListener2(this,
				1));
		return view;
	}

}
