/*
 * A StreamResource built from a single File, adding nothing to it.
 */
package app.loader;

import java.io.File;
import resource.StreamResource;

/**
 * 只装一个 File 的 Resource，没有业务方法。
 */
public final class FileResource extends StreamResource {
    public FileResource(File file) {
        super(file);
    }
}
