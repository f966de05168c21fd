/*
 * Appends an arc to a Path in this operation's own coordinate space. The path is moved into that
 * space by inverting the given matrix, the arc inside left/top/right/bottom is added from
 * startAngle through sweepAngle degrees, and the path is transformed back.
 */
package shape.corner;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcPathOperation extends ShapePathOperation {

    private static final RectF bounds = new RectF();
    public float left;
    public float top;
    public float right;
    public float bottom;

    public float startAngle;

    public float sweepAngle;

    public ArcPathOperation(float left, float top, float right, float bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void applyTo(Matrix matrix, Path path) {
        Matrix inverse = this.matrix;
        matrix.invert(inverse);
        path.transform(inverse);
        RectF rectF = bounds;
        rectF.set(left, top, right, bottom);
        // With forceMoveTo false, a line joins the path's current point to the arc's start.
        path.arcTo(rectF, startAngle, sweepAngle, false);
        path.transform(matrix);
    }
}
