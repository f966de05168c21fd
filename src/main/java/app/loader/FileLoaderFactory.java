/*
 * Turns a File source into a FileResource without opening it. The w and h arguments are ignored,
 * and a source that is not a File fails the cast.
 */
package app.loader;

import java.io.File;
import loading.DataLoaderFactory;
import result.LoadResult;

/**
 * 把 File 直接包成 FileResource 返回，不打开任何 Stream。
 */
public final class FileLoaderFactory implements DataLoaderFactory {

    @Override
    public LoadResult create(int w, Object source, int h) {
        File file = (File) source;
        return new FileResource(file);
    }

    @Override
    public String getId() {
        return "";
    }
}
