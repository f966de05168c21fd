package com.lorvolin.mprepubreader.pdfviewer;

import android.graphics.RectF;

/** One tile to render: its size in pixels, its bounds as fractions of the page, its cache key. */
final class RenderTask {
    final float width;
    final float height;
    final RectF bounds;
    final int page;
    final int cacheOrder;
    final boolean thumbnail;

    RenderTask(float width, float height, RectF bounds, int page, int cacheOrder, boolean thumbnail) {
        this.width = width;
        this.height = height;
        this.bounds = bounds;
        this.page = page;
        this.cacheOrder = cacheOrder;
        this.thumbnail = thumbnail;
    }
}
