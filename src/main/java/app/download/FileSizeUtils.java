/*
 * getFileLength returns a path's length in bytes, or 0 for a missing path or a directory;
 * getInstance lazily creates one shared instance without locking.
 */
package app.download;

import java.io.File;

public final class FileSizeUtils {

    private static FileSizeUtils instance;

    public static long getFileLength(String path) {
        long size = 0l;
        File file = new File(path);
        if (file.isFile()) {
            size = file.length();
        }
        return size;
    }

    public static FileSizeUtils getInstance() {
        if (instance == null) {
            instance = new FileSizeUtils();
        }
        return instance;
    }
}
