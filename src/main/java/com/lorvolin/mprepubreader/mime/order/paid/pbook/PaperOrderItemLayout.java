/*
 * Shows one row per book of an order inside this LinearLayout. populateItems inflates and appends
 * a row for each book. updateItems rewrites the rows already present in place, adding or removing
 * none. In every row, tapping the cover opens the book's detail through BookClickListener, and
 * tapping elsewhere in the row opens the order's detail through OrderClickListener. Covers are
 * loaded through one ImageLoader shared by all rows.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import app.order.ui2.ImageConfig;

import viewutil.DisplayUtils;

import java.util.ArrayList;

public class PaperOrderItemLayout extends LinearLayout
{
    /**
     * The context from the constructor, used for inflating rows and read directly by
     * BookClickListener type 0.
     */
    Context context;
    /**
     * A raw list of BookEntity values, refilled from the order's book list on every populate or
     * update call.
     */
    private ArrayList items;
    private ImageLoader imageLoader;

    public PaperOrderItemLayout(Context context, @Nullable AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public PaperOrderItemLayout(Context context, @Nullable AttributeSet attributeSet, int i)
    {
        super(context, attributeSet, i);
        this.context = context;
        items = new ArrayList();
        imageLoader = new ImageLoader(this.context, 0, 0);
        // Every cover is requested at ImageConfig.iconContentWidth, with default_book_icon used as
        // the default image.
        imageLoader.setImageSize(ImageConfig.iconContentWidth);
        imageLoader.setDefaultImage(R.drawable.default_book_icon);
    }

    /**
     * Existing children are not removed, so this expects an empty layout; calling it again appends
     * a second set of rows.
     */
    public final void populateItems(OrderEntity orderentity)
    {
        items.clear();
        items.addAll(orderentity.mBookList);
        for(int i = 0; i < items.size(); i++)
        {
            BookEntity bookentity = (BookEntity)items.get(i);
            // Inflating with a null parent ignores the row XML's own root layout params, so
            // addView below decides the row's size.
            View view = LayoutInflater.from(context).inflate(R.layout.paper_list_item, null);
            ImageView imageview = (ImageView)view.findViewById(R.id.book_icon);
            imageview.setLayoutParams(ImageConfig.coverLayoutParams());
            imageLoader.displayImage(DisplayUtils.getImageUrl(bookentity.bookImage), imageview, null);
            // Type 0 makes this cover open the detail screen with isPagerBook set to true.
            imageview.setOnClickListener(new BookClickListener(this, bookentity, 0));
            ((TextView)view.findViewById(R.id.book_name)).setText(bookentity.bookName);
            ((TextView)view.findViewById(R.id.book_author)).setText(bookentity.bookAuthor);
            ((TextView)view.findViewById(R.id.book_price)).setText((new StringBuilder("\u00A5")).append(bookentity.bookPrice).toString());
            ((TextView)view.findViewById(R.id.book_number)).setText((new StringBuilder("x")).append(bookentity.bookAmount).toString());
            // Each row of the order opens the same order detail.
            view.setOnClickListener(new OrderClickListener(this, orderentity, 0));
            // The first row gets default params with no gap. Every later row gets full width,
            // wrapped height and an 8dp top margin converted to pixels.
            if(i == 0)
            {
                addView(view);
            } else
            {
                android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.topMargin = DisplayUtils.dip2px(getContext(), 8F);
                addView(view, layoutparams);
            }
        }
    }

    /**
     * The loop is driven by the child count rather than the book count. The order must have at
     * least as many books as there are rows, or items.get throws, and books beyond the last row
     * are not shown.
     */
    public final void updateItems(OrderEntity orderentity)
    {
        items.clear();
        items.addAll(orderentity.mBookList);
        for(int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            BookEntity bookentity = (BookEntity)items.get(i);
            ImageView imageview = (ImageView)view.findViewById(R.id.book_icon);
            imageview.setLayoutParams(ImageConfig.coverLayoutParams());
            imageLoader.displayImage(DisplayUtils.getImageUrl(bookentity.bookImage), imageview, null);
            // Type 1 makes the cover open the detail screen with isPagerBook set to false, unlike
            // the type 0 used when the rows were first populated.
            imageview.setOnClickListener(new BookClickListener(this, bookentity, 1));
            ((TextView)view.findViewById(R.id.book_name)).setText(bookentity.bookName);
            ((TextView)view.findViewById(R.id.book_author)).setText(bookentity.bookAuthor);
            ((TextView)view.findViewById(R.id.book_price)).setText((new StringBuilder("\u00A5")).append(bookentity.bookPrice).toString());
            ((TextView)view.findViewById(R.id.book_number)).setText((new StringBuilder("x")).append(bookentity.bookAmount).toString());
            view.setOnClickListener(new OrderClickListener(this, orderentity, 1));
        }

    }
}
