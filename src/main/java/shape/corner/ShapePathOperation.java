/*
 * Base for steps applied to a Path under a transform, each with its own scratch matrix.
 */
package shape.corner;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class ShapePathOperation {
    protected final Matrix matrix = new Matrix();

    public abstract void applyTo(Matrix matrix, Path path);
}
