/*
 * Adds a fixed offset to another corner size and clamps the sum at zero, so a negative offset can
 * shrink a corner but never make it negative.
 */
package shape.corner;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {

    private final CornerSize wrapped;

    private final float offset;

    public OffsetCornerSize(float offset, CornerSize wrapped) {
        // flatten nested offsets into a single wrapper
        while (wrapped instanceof OffsetCornerSize) {
            // Offsets add up while unwrapping: 2 wrapping (-5 wrapping an absolute 10) becomes an
            // absolute 10 with offset -3, which gives 7.
            offset += ((OffsetCornerSize) wrapped).offset;
            wrapped = ((OffsetCornerSize) wrapped).wrapped;
        }
        this.wrapped = wrapped;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // An inner size of 4 with offset -6 sums to -2, which is clamped to 0.
        return Math.max(0.0f, wrapped.getCornerSize(bounds) + offset);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize offsetCornerSize = (OffsetCornerSize) other;
        return wrapped.equals(offsetCornerSize.wrapped) && offset == offsetCornerSize.offset;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{wrapped, Float.valueOf(offset)});
    }
}
