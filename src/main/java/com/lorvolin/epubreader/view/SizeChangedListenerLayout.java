/*
 * A RelativeLayout that reports height changes to a listener as (new height, old height). The
 * first size change only records the height as a baseline. Later changes are reported only when
 * the height differs from the last reported one, so width-only changes are ignored.
 */
package com.lorvolin.epubreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeChangedListenerLayout extends RelativeLayout {
    private boolean initialized;
    // Named in full: the inherited View.OnScrollChangeListener would shadow an import.
    private media.player.OnScrollChangeListener listener;
    private int lastHeight;

    public SizeChangedListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSizeChangeListener(media.player.OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.initialized) {
            if (this.lastHeight != h) {
                media.player.OnScrollChangeListener currentListener = this.listener;
                // lastHeight is updated only when a listener exists, so a listener set later still
                // receives a change that happened before it was set.
                if (currentListener != null) {
                    // For example, a height change from 1920 to 1200 calls onProgress(1200, 1920).
                    currentListener.onProgress(h, oldh);
                    this.lastHeight = h;
                }
            }
        } else {
            this.initialized = true;
            this.lastHeight = h;
        }
    }
}
