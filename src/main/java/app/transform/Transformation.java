/*
 * Turns a LoadResult into another for a target width and height; getId identifies the
 * transformation.
 */
package app.transform;

import resource.LoadResult;

public interface Transformation {
    LoadResult transform(LoadResult result, int width, int height);

    String getId();
}
