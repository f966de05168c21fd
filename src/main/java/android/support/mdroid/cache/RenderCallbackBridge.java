package android.support.mdroid.cache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File store of a disk cache: one file per key in one folder, named by the MD5 of the key.
 */
final class RenderCallbackBridge {
    /** Below this much free space no cache is opened. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;
    private final File directory;

    private RenderCallbackBridge(File directory) {
        this.directory = directory;
    }

    /**
     * The store in the given folder (a File or a path), or null when it cannot be created or the
     * storage is nearly full.
     */
    static RenderCallbackBridge open(Object dir) {
        File directory = dir instanceof File ? (File) dir : new File(String.valueOf(dir));
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        if (!directory.canWrite() || directory.getUsableSpace() < MIN_FREE_BYTES) {
            return null;
        }
        return new RenderCallbackBridge(directory);
    }

    /**
     * The cache folder of that name, on external storage when it is there.
     */
    static File getDiskCacheDir(Context context, String uniqueName) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    String getFilePath(String key) {
        return new File(directory, hashKey(key)).getAbsolutePath();
    }

    /**
     * The cached file of the key, or null when there is none.
     */
    File getFile(String key) {
        File file = new File(directory, hashKey(key));
        return file.isFile() ? file : null;
    }

    boolean containsKey(String key) {
        return getFile(key) != null;
    }

    private static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
