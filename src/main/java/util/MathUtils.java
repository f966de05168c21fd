package util;

/** Small float helpers for the PDF tile grid. */
public final class MathUtils {
    private MathUtils() {
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }
}
