package model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** A rendered tile of a PDF page: bounds are fractions of the page, cacheOrder the tile's key. */
public final class RenderResult {
    public final int page;
    public final Bitmap bitmap;
    public final RectF bounds;
    public final boolean thumbnail;
    public final int cacheOrder;

    public RenderResult(int page, Bitmap bitmap, RectF bounds, boolean thumbnail, int cacheOrder) {
        this.page = page;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.thumbnail = thumbnail;
        this.cacheOrder = cacheOrder;
    }
}
