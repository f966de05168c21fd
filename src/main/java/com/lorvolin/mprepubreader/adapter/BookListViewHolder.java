package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view references for a book list item.
 */
final class BookListViewHolder
{

	TextView date;

	TextView author;

	TextView size;

	ImageView cover;

	TextView subtitle;
	TextView title;
}
