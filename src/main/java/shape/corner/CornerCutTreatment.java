/*
 * Draws a corner as a quarter arc whose radius is interpolation times radius.
 */
package shape.corner;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class CornerCutTreatment extends CornerTreatment {
    @Override
    public final void getCornerPath(float radius, float interpolation, ShapePath shapePath) {
        shapePath.reset(0.0f, interpolation * radius, 180.0f, 90.0f);
        // The oval is twice the scaled radius: radius 8 at full interpolation gives a 16 by 16
        // box, swept 90° from 180°.
        float size = interpolation * 2.0f * radius;
        shapePath.addArc(0.0f, 0.0f, size, size, 180.0f, 90.0f);
    }
}
