/*
 * A corner size fixed at one value whatever the shape's bounds are. Two instances are equal when
 * their values compare equal with ==.
 */
package shape.corner;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {

    private final float value;

    public AbsoluteCornerSize(float value) {
        this.value = value;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // bounds is ignored, so every shape gets the same size.
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AbsoluteCornerSize)) {
            return false;
        }
        AbsoluteCornerSize absoluteCornerSize = (AbsoluteCornerSize) other;
        return value == absoluteCornerSize.value;
    }

    @Override
    public final int hashCode() {
        // The hash comes from the boxed value through Arrays.hashCode.
        return Arrays.hashCode(new Object[]{Float.valueOf(value)});
    }
}
