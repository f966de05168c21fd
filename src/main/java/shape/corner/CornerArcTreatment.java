/*
 * Draws a corner as one straight diagonal line.
 */
package shape.corner;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class CornerArcTreatment extends CornerTreatment {
    @Override
    public final void getCornerPath(float radius, float interpolation, ShapePath shapePath) {
        shapePath.reset(0.0f, interpolation * radius, 180.0f, 90.0f);
        // sin 90° is 1 and sin 0° is 0, so with radius 10 at full interpolation the line runs from
        // (0, 10) to (10, 0).
        shapePath.lineTo((float) (Math.sin(Math.toRadians(90.0d)) * interpolation * radius), (float) (Math.sin(Math.toRadians(0.0d)) * interpolation * radius));
    }
}
