/*
 * Describes one pattern found on a scanned row: an integer code, the widths it was built from, and
 * its left and right x positions stored as two ResultPoints at the row's y. Equality and hashing
 * rest on the code alone, so instances with different positions or widths still match when their
 * codes match.
 */
package app.detect;

import com.google.zxing.ResultPoint;

public final class PatternInfo {
    private final int code;
    private final ResultPoint[] pairs;
    private final int[] values;

    public PatternInfo(int bit, int left, int right, int row, int[] widths) {
        this.code = bit;
        // The caller's array is kept by reference, so later writes to widths show through
        // getValues.
        this.values = widths;
        float y = (float) row;
        this.pairs = new ResultPoint[]{new ResultPoint((float) left, y), new ResultPoint((float) right, y)};
    }

    public final ResultPoint[] getPairs() {
        return this.pairs;
    }

    public final int[] getValues() {
        return this.values;
    }

    public final int getCode() {
        return this.code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PatternInfo) {
            return ((PatternInfo) obj).code == this.code;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.code;
    }
}
