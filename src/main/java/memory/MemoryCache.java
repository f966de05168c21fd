package memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded images, limited by size in bytes (other values count one byte).
 */
public class MemoryCache extends LruCache<String, Object> {

    public MemoryCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * An eighth of the heap, the usual share for an image cache.
     */
    public MemoryCache() {
        this((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Object value) {
        return value instanceof Bitmap ? ((Bitmap) value).getByteCount() : 1;
    }
}
