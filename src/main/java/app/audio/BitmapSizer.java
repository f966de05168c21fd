/*
 * LRU cache of string-keyed bitmaps, costed in KiB of pixel data and bounded to an eighth of the
 * heap.
 */
package app.audio;

import android.graphics.Bitmap;

final class BitmapSizer extends androidx.collection.LruCache {
    @Override
    protected final int sizeOf(Object key, Object value) {
        key = (String) key;
        value = (Bitmap) value;
        // For example, 4000 row bytes times 1000 rows divided by 1024 gives 3906 KiB.
        return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight() / 1024;
    }

    protected BitmapSizer() {
        // An eighth of the heap, in KiB like sizeOf.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }
}
