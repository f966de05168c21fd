package callback;

/**
 * Segments between two values。
 */
public interface ValueListener {
    /**
     * Segment开始
     */
    void onSegmentStart(int index, int value, int startValue);

    /**
     * Segment结束
     */
    void onSegmentEnd(int index, int currValue, int prevValue);
}
