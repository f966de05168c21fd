package reader.popup;

/**
 * Cache whose size is measured by the number of entries, so the limit passed to the superclass is
 * a count of bitmaps.
 */
final class BitmapCacheSizer extends androidx.collection.LruCache {
    BitmapCacheSizer() {
        // Holds at most two bitmaps before older ones are evicted.
        super(2);
    }

    // Every cached bitmap counts as a single entry.
    @Override
    protected final int sizeOf(Object key, Object bitmap) {
        return 1;
    }
}
