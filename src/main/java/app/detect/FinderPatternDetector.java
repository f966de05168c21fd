/*
 * Base for OneDReader subclasses that keeps per-instance working arrays and static helpers to sum,
 * nudge and check groups of four counts. The getters hand out the live arrays, not copies, so
 * values written by a subclass stay there between calls on the same reader. rawCounts has eight
 * slots, and firstHalf and secondHalf are sized from it at four each, the same size as counts,
 * centers and weights.
 */
package app.detect;

import com.google.zxing.oned.OneDReader;

public abstract class FinderPatternDetector extends OneDReader {
    private final float[] centers = new float[4];
    private final int[] counts = new int[4];
    private final int[] rawCounts = new int[8];
    private final int[] firstHalf = new int[(this.rawCounts.length / 2)];
    private final int[] secondHalf = new int[(this.rawCounts.length / 2)];
    private final float[] weights = new float[4];

    protected FinderPatternDetector() {
    }

    protected static int sum(int[] counts) {
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        return total;
    }

    // Decrements the count whose value is the smallest
    protected static void decrementMin(int[] counts, float[] values) {
        int j = 0;
        float min = values[0];
        // Only a strictly smaller value moves j, so ties keep the earliest index; values must have
        // at least counts.length entries.
        for (int i = 1; i < counts.length; i += 1) {
            float value = values[i];
            if (value < min) {
                j = i;
                min = value;
            }
        }
        counts[j] -= 1;
    }

    // Increments the count whose value is the largest
    protected static void incrementMax(int[] counts, float[] values) {
        int j = 0;
        float max = values[0];
        // As with the minimum, ties go to the earliest index.
        for (int i = 1; i < counts.length; i += 1) {
            float value = values[i];
            if (value > max) {
                j = i;
                max = value;
            }
        }
        counts[j] += 1;
    }

    protected static boolean isValidRatio(int[] counts) {
        boolean valid = false;
        // This is the share of the first two counts in the total of four. For example, {9,8,2,1}
        // gives 17/20 = 0.85, which is inside the range. An all-zero input gives NaN, which passes
        // both comparisons and is then rejected by the spread check below.
        float sum = ((float) (counts[0] + counts[1])) / ((float) ((counts[0] + counts[1]) + counts[2] + counts[3]));
        if (sum < 0.7916667f || sum > 0.89285713f) {
            return valid;
        }
        int minCount = Integer.MAX_VALUE;
        int maxCount = Integer.MIN_VALUE;
        for (int count : counts) {
            if (count > maxCount) {
                maxCount = count;
            }
            if (count < minCount) {
                minCount = count;
            }
        }
        // Accept only when the largest count is under ten times the smallest: {9,8,2,1} gives 9 <
        // 10, so it is valid. A zero minimum always fails.
        if (maxCount < minCount * 10) {
            valid = true;
        }
        return valid;
    }

    protected final int[] getRawCounts() {
        return this.rawCounts;
    }

    protected final int[] getCounts() {
        return this.counts;
    }

    protected final int[] getSecondHalf() {
        return this.secondHalf;
    }

    protected final float[] getWeights() {
        return this.weights;
    }

    protected final int[] getFirstHalf() {
        return this.firstHalf;
    }

    protected final float[] getCenters() {
        return this.centers;
    }
}
