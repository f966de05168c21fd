/*
 * Sizes a corner as a fraction of the bounds' height, so one instance scales with the shape.
 */
package shape.corner;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSize {

    private final float value;

    public RelativeCornerSize(float value) {
        this.value = value;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // Only the height counts: 0.5 on a box 40 high and 100 wide gives 20.
        return value * bounds.height();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelativeCornerSize)) {
            return false;
        }
        RelativeCornerSize relativeCornerSize = (RelativeCornerSize) other;
        // Equality and hashing depend on the fraction alone.
        return value == relativeCornerSize.value;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(value)});
    }
}
