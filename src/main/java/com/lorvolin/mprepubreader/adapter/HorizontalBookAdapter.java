/*
 * Shows a horizontal list of book covers in a RecyclerView. onCreateViewHolder inflates a row and
 * passes the smaller screen dimension into the holder. onBindViewHolder sizes each cover from the
 * holder's position value, loads the image and toggles a PDF badge. Taps are handled by an
 * ItemClickListener built with code 8, this adapter and the book.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;

import app.adapter.BookSelectListener;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class HorizontalBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 书籍数据
     */
    private List books;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 图片加载器
     */
    private ImageLoader coverLoader;
    /**
     * 屏幕宽高中的较小值
     */
    private int coverSize;
    /**
     * 书籍选择回调
     */
    BookSelectListener callback;

    public HorizontalBookAdapter(Context context, ArrayList books) {
        super();
        this.context = context;
        this.books = books;
        this.coverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        // Takes the smaller of width and height, so the value does not change between portrait and
        // landscape.
        this.coverSize = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()));
    }

    @Override
    public final int getItemCount() {
        return this.books.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookCoverViewHolder bookHolder = (BookCoverViewHolder) holder;
        BookEntity book = (BookEntity) this.books.get(position);
        if (book != null) {
            // Leaves 120dp of margin and fits four covers across the rest, with width and height
            // in 3:4. For example, 1080px with 120dp = 360px at density 3 gives available 720,
            // width 180 and height 240.
            int available = bookHolder.position - DisplayUtils.dip2px(bookHolder.context, 120.0F);
            int width = available / 4;
            int height = width * 4 / 3;
            ViewGroup.LayoutParams params = bookHolder.coverView.getLayoutParams();
            params.width = width;
            params.height = height;
            bookHolder.coverView.setLayoutParams(params);
            this.coverLoader.displayImage(book.bookImage, bookHolder.coverView, null);
            if (book.bookType.equals("pdf")) {
                bookHolder.pdfIcon.setVisibility(View.VISIBLE);
            }
            else if (bookHolder.pdfIcon.getVisibility() == View.VISIBLE) {
                bookHolder.pdfIcon.setVisibility(View.GONE);
            }
        }

        // Set even when book is null, so the listener then receives a null entry.
        bookHolder.coverView.setOnClickListener(new ItemClickListener(8, this, book));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookCoverViewHolder(LayoutInflater.from(this.context).inflate(R.layout.horizontal_list, parent,
                false), this.context, this.coverSize);
    }

    public final void setCallback(BookSelectListener lis) {
        this.callback = lis;
    }
}
