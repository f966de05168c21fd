package android.support.mdroid.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import memory.MemoryCache;

/**
 * Two-level cache: values in memory, and written to files of a RenderCallbackBridge store. The
 * subclass says how a value is sized, read from and written to a file.
 */
abstract class LoadMoreListener {
    final RenderCallbackBridge cacheStore;
    public final MemoryCache memoryCache;

    LoadMoreListener(Context context, AgreementSpan params) {
        cacheStore = RenderCallbackBridge.open(RenderCallbackBridge.getDiskCacheDir(context, params.uniqueName));
        final LoadMoreListener owner = this;
        memoryCache = new MemoryCache(params.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Object value) {
                return owner.sizeOf(value);
            }
        };
    }

    protected abstract int sizeOf(Object value);

    protected abstract Object decodeFile(File cacheFile) throws IOException;

    protected abstract boolean writeToFile(Object value, String cacheFileName);

    /**
     * Keeps the value in memory and, unless memoryOnly, in its file.
     */
    final void addToCache(String key, boolean memoryOnly, Object value) {
        if (key == null || value == null) {
            return;
        }
        memoryCache.put(key, value);
        if (!memoryOnly && cacheStore != null && !cacheStore.containsKey(key)) {
            writeToFile(value, cacheStore.getFilePath(key));
        }
    }
}
