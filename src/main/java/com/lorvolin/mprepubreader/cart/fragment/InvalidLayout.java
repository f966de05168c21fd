/*
 * A LinearLayout that inflates invalid_layout into itself and lists book entries under a count
 * line and a delete text. Each show method clears the previous rows and the kept list, copies the
 * given entities and sets the count. It then inflates one invalid_layout_item row per entity,
 * showing its cover, name, author and price, and attaches a click listener. The two show methods
 * differ only in that the second puts a yen sign before the price and gives its listener type 1.
 * deleteText is public and gets no listener here.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookEntity;

import viewutil.DisplayUtils;
import app.order.ui2.ImageConfig;

import java.util.ArrayList;
import java.util.Iterator;

public class InvalidLayout extends LinearLayout {
	private Context context;
	public TextView countText; // 总共下架的本书
	public TextView deleteText; // 清理所有失效寿命
	private LinearLayout contentLayout;
	/**
	 * This is a raw list whose elements are cast to BookEntity while rendering, so an element of
	 * any other type throws ClassCastException there.
	 */
	private ArrayList items;
	private ImageLoader imageLoader;

	/**
	 * entityList must not be null, since addAll is called on it. An empty list leaves no rows and
	 * a count of 0.
	 */
	public final void showInvalidBooks(ArrayList entityList) {
		items.clear();
		contentLayout.removeAllViews();
		items.addAll(entityList);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = DisplayUtils.dip2px(context, 10.0F);
		layoutParams.setMargins(margin, margin, margin, margin);
		// For example, three entities format invalid_num with 3.
		countText.setText(String.format(context.getString(R.string.invalid_num), items.size()));
		
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			BookEntity bookEntity = (BookEntity) iterator.next();
			// Inflating with a null parent drops the item root's layout attributes, so addView
			// gives the row the container's default layout params.
			View v = LayoutInflater.from(context).inflate(R.layout.invalid_layout_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_shopping_cart_book_icon);
			
			// The cover size comes from ImageConfig, not from the item layout.
			iv.setLayoutParams(ImageConfig.coverLayoutParams());
			imageLoader.displayImage(DisplayUtils.getImageUrl(bookEntity.bookImage), iv, null);
			
			TextView bookName = ((TextView) v.findViewById(R.id.tv_shopping_cart_book_name));
			bookName.setText(bookEntity.bookName);
			
			// Views are matched by id: the author view shows bookAuthor and the price view shows
			// bookPrice.
			TextView bookPrice = ((TextView) v.findViewById(R.id.tv_shopping_cart_book_author));
			bookPrice.setText(bookEntity.bookAuthor);
			
			TextView bookAuthor = ((TextView) v.findViewById(R.id.tv_shopping_cart_book_price));
			bookAuthor.setText(bookEntity.bookPrice);
			v.setOnClickListener(new InvalidItemClickListener(0));
			contentLayout.addView(v);

		}
	}
	
	/**
	 * Follows the same steps as showInvalidBooks, with a yen-prefixed price and listener type 1.
	 */
	public final void showInvalidBooksWithYen(ArrayList entityList) {
		items.clear();
		contentLayout.removeAllViews();
		items.addAll(entityList);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int margin = DisplayUtils.dip2px(context, 10.0F);
		layoutParams.setMargins(margin, margin, margin, margin);
		countText.setText(String.format(context.getString(R.string.invalid_num), items.size()));
		
		Iterator iterator = items.iterator();
		while(iterator.hasNext()){
			BookEntity bookEntity = (BookEntity)iterator.next();
			
			View v = LayoutInflater.from(context).inflate(R.layout.invalid_layout_item, null);
			
			ImageView iv = (ImageView)v.findViewById(R.id.iv_shopping_cart_book_icon);
			iv.setLayoutParams(ImageConfig.coverLayoutParams());
			imageLoader.displayImage(DisplayUtils.getImageUrl(bookEntity.bookImage), iv, null);
			
			TextView bookName = (TextView)v.findViewById(R.id.tv_shopping_cart_book_name);
			bookName.setText(bookEntity.bookName);
			
			TextView bookPrice = (TextView)v.findViewById(R.id.tv_shopping_cart_book_author);
			bookPrice.setText(bookEntity.bookAuthor);
			
			TextView bookAuthor = (TextView)v.findViewById(R.id.tv_shopping_cart_book_price);
			// For example, a bookPrice of "12.00" shows as "¥12.00".
			bookAuthor.setText("¥"+bookEntity.bookPrice);
			v.setOnClickListener(new InvalidItemClickListener(1));
			contentLayout.addView(v);
		}
	}

	public InvalidLayout(Context context,
			@Nullable AttributeSet attributeSet) {
		// This two-argument form is the one the framework calls when the view is inflated from
		// XML. It passes 0 as defStyleAttr.
		this(context, attributeSet, 0);
		
	}

	/**
	 * The list and image loader are created before the layout is inflated, and the show methods
	 * depend on both. The loader uses the icon content width and falls back to default_book_icon.
	 * Inflating with this as the root adds the layout's children straight into this LinearLayout.
	 */
	public InvalidLayout(Context context,
			@Nullable AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		
		this.context = context;
		items = new ArrayList();
		imageLoader = new ImageLoader(this.context, 0, 0);
		imageLoader.setImageSize(ImageConfig.iconContentWidth);
		
		imageLoader.setDefaultImage(R.drawable.default_book_icon);
		View v = LayoutInflater.from(this.context).inflate(R.layout.invalid_layout, this);
		countText = (TextView)v.findViewById(R.id.invalid_num);
		deleteText = (TextView)v.findViewById(R.id.invalid_del);
		contentLayout = (LinearLayout)v.findViewById(R.id.content_layout);
	}
}
