package android.support.mdroid.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Java form of the helpers in CacheDirectoryUtils.kt that Java callers use (the build has no Kotlin
 * compiler): string builders and the disk cache folder. Keeps no state between calls.
 */
public final class CacheDirectoryUtils {

    private CacheDirectoryUtils() {
    }

    /**
     * Returns the open builder so callers can keep appending to it.
     */
    public static StringBuilder newBuilderWith(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newBuilderThree(String head, String middle, String tail) {
        return new StringBuilder(head).append(middle).append(tail);
    }

    /**
     * Changes buf in place and returns its whole content, including text appended before this call.
     */
    public static String appendAndBuild(StringBuilder buf, String prefix, String suffix) {
        buf.append(prefix);
        buf.append(suffix);
        return buf.toString();
    }

    public static String buildPath(StringBuilder buf, String prefix, String middle, String suffix) {
        buf.append(prefix);
        buf.append(middle);
        buf.append(suffix);
        return buf.toString();
    }

    /**
     * Example: ("¥", 12) gives "¥12".
     */
    public static String formatAmount(String head, int value) {
        return new StringBuilder(head).append(value).toString();
    }

    /**
     * Throws ClassCastException for any non-null argument; only null passes.
     */
    public static void checkIsNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The folder uniqueName in the external cache when storage is mounted, else in the internal
     * cache; the same folder the image loader's disk cache uses for the same name.
     */
    public static File getCacheDir(Context context, String uniqueName) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base.getPath() + File.separator + uniqueName);
    }
}
