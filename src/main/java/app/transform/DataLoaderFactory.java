/*
 * Decodes an object into a LoadResult; note the object sits between width and height.
 */
package app.transform;

import resource.LoadResult;

import java.io.IOException;

public interface DataLoaderFactory {
    LoadResult decode(int width, Object obj, int height) throws IOException;

    String getId();
}
