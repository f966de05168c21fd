/*
 * A FrameLayout page container with no behaviour of its own; the short constructor passes null
 * attributes and style 0, and drawing goes straight to the parent.
 */
package com.lorvolin.epubreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EpubPageView extends FrameLayout {
    public EpubPageView(Context context) {
        this(context, null, 0);
    }

    public EpubPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
