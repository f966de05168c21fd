/*
 * Clock returning the wall-clock time in milliseconds through one shared instance.
 */
package app.util2;

public final class SystemClock2 implements Clock {
    private static final SystemClock2 INSTANCE = new SystemClock2();

    public static SystemClock2 getInstance() {
        return INSTANCE;
    }

    @Override
    public final long now() {
        return System.currentTimeMillis();
    }
}
