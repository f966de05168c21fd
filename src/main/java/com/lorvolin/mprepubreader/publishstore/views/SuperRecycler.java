/*
 * Reports reaching the bottom of its content to a LoadMoreCallback registered through
 * setOnScrollEndListener.
 */
package com.lorvolin.mprepubreader.publishstore.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import listener.LoadMoreCallback;

public class SuperRecycler extends RecyclerView {

    private LoadMoreCallback scrollEndListener;

    public SuperRecycler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onScrolled(int dx, int dy) {
        // Despite its name, this holds the visible extent. Extent plus offset reaching the range
        // means the bottom is visible: range 2000, extent 800, offset 1200 fires the callback.
        // Every scroll event at the end can fire it again.
        int firstVisibleItemPosition = computeVerticalScrollExtent();
        if (firstVisibleItemPosition + computeVerticalScrollOffset() >= computeVerticalScrollRange() && scrollEndListener != null) {
            scrollEndListener.onLoadMore();
        }
    }

    public final void setOnScrollEndListener(LoadMoreCallback listener) {
        this.scrollEndListener = listener;
    }


}
