/*
 * Extends RecyclerView so that a listener is called whenever a scroll callback finds the visible
 * window at or past the end of the content.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @category 滚动到底部时通知监听器的列表
 */

public class CommonRecycleView extends RecyclerView {

    private ActionCallback2 bottomListener;

    public CommonRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onScrolled(int dx, int dy) {
        // These are scroll units, not item positions: extent plus offset reaches range once the
        // bottom edge is in view. This runs on every scroll callback, so the listener can fire
        // repeatedly while the list is at the bottom.
        int lastVisibleItemPosition = computeVerticalScrollExtent() + computeVerticalScrollOffset();
        int totalItemCount = computeVerticalScrollRange();
        // 判断是否滚动到底部
        boolean isDown = lastVisibleItemPosition >= totalItemCount;

        if(isDown){
            if(bottomListener != null){
                bottomListener.onResult();
            }
        }
    }

    public final void setLoadMoreListener(ActionCallback2 listener){
        this.bottomListener = listener;
    }


}
