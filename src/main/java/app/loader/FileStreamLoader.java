/*
 * Opens a File source as a stream, lets the wrapped loader build the result from it, and closes
 * the stream once create returns or throws. The delegate must therefore finish reading before it
 * returns.
 */
package app.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import loading.DataLoaderFactory;
import result.LoadResult;

/**
 * 把 File 打开成 InputStream 交给内部加载器，结束后关闭流。
 */
public final class FileStreamLoader implements DataLoaderFactory {

    private DataLoaderFactory delegate;

    static {
        new DefaultLoaderFactory();
    }

    public FileStreamLoader(DataLoaderFactory source) {
        this.delegate = source;
    }

    @Override
    public LoadResult create(int w, Object source, int h) throws IOException {
        File file = (File) source;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return delegate.create(
                    w,
                    is,
                    h
            );
        } finally {
            if (is != null) {
                // A failure while closing is ignored, so the delegate's result or exception
                // reaches the caller unchanged.
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public String getId() {
        return "";
    }
}
