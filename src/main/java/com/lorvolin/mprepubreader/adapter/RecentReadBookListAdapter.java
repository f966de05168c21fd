/*
 * Shows recent books in a RecyclerView, each item a cover image sized from the smaller screen
 * dimension, with a mark shown for PDF books. Covers are fetched through the image loader, and
 * taps on a cover are passed to the listener set with setOnBookClickListener, if there is one.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.support.mdroid.cache.ImageFetcher;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import viewutil.DisplayUtils;

import java.util.List;

/**
 * 最近阅读adapter
 * 
 */
public class RecentReadBookListAdapter<T extends BookEntity> extends RecyclerView.Adapter {
	private Context context;
	/**
	 * Only the most recently created holder is kept here; binding always uses the holder passed
	 * in.
	 */
	private BookViewHolder viewHolder;
	private List<T> books;
	private ImageFetcher imageLoader;
	OnBookClickListener<T> clickListener;
	/**
	 * The smaller of screen width and height, computed once in the constructor, so cover sizes
	 * come out the same in either orientation.
	 */
	private int screenMin;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据List
	 */
	public RecentReadBookListAdapter(Context context, List<T> list) {
		this.context = context;
		this.books = list;
		// 初始化加载器
		this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.screenMin = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View root = LayoutInflater.from(context).inflate(R.layout.horizontal_list, viewGroup, false);
		viewHolder = new BookViewHolder(root, context, this.screenMin);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return books.size();
	}
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder recentReadViewHolder=(BookViewHolder) holder;
        final  T entity = books.get(position);
        if (entity != null) {
            // Four covers share the holder's screenWidth less 120dp; for example, with 1080 pixels
            // and 120dp converting to 360 pixels, width is (1080 - 360) / 4 = 180 and height is
            // 180 * 4 / 3 = 240.
            int width = (recentReadViewHolder.screenWidth - DisplayUtils.dip2px(recentReadViewHolder.context, 120.0F)) / 4;
            int height = (width << 2) / 3;
            ViewGroup.LayoutParams params = recentReadViewHolder.coverImage.getLayoutParams();
            params.width = width;
            params.height = height;
            recentReadViewHolder.coverImage.setLayoutParams(params);
            imageLoader.loadImage(entity.bookImage, recentReadViewHolder.coverImage);
            if (entity.bookType.equals("pdf")) {
                recentReadViewHolder.pdfMark.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so a mark left over from an earlier PDF binding has to be
                // hidden here.
                if (recentReadViewHolder.pdfMark.getVisibility() == View.VISIBLE) {
                    recentReadViewHolder.pdfMark.setVisibility(View.GONE);
                }
            }
        } else {
            getClass().getName();
        }
        // The listener is reattached on every bind so a recycled view reports the book at its
        // current position; a null entry is passed on as null.
        recentReadViewHolder.coverImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBookClick(entity);
                }
            }
        });
    }

    /**
	 * 点击事件监听
	 * 
	 * @param listener
	 */
	public final void setOnBookClickListener(OnBookClickListener<T> listener) {
		// The click handler reads this field only when a cover is tapped, so it can be set after
		// binding, and null turns clicks off.
		this.clickListener = listener;
	}
}
