/*
 * Supplies the loader components. Options come from ResourceOptions.defaults on each call, and the
 * default factory is one static instance shared by every module. The file factory and memory cache
 * belong to each module instance, so two modules share the default factory but not their caches.
 */
package app.loader;

import memory.MemoryCache;
import loading.DataCache;
import loading.DataLoaderFactory;
import loading.LoaderOptions;
import provider.ComponentProvider;
import resource.ResourceOptions;

public final class LoaderModule implements ComponentProvider {
    private static final DefaultLoaderFactory DEFAULT_FACTORY = new DefaultLoaderFactory();
    private final FileLoaderFactory fileFactory = new FileLoaderFactory();

    private final MemoryCache cache = new MemoryCache();

    @Override
    public LoaderOptions getLoaderOptions() {
        return ResourceOptions.defaults();
    }

    @Override
    public DataLoaderFactory getDefaultLoader() {
        return DEFAULT_FACTORY;
    }

    @Override
    public DataLoaderFactory getFileLoader() {
        return fileFactory;
    }

    @Override
    public DataCache getDataCache() {
        return cache;
    }
}
