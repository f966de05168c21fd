package android.support.mdroid.cache;

import android.graphics.Bitmap;

/**
 * Settings of a bitmap disk cache: how cached images are compressed.
 */
public final class AgreementSpan {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public int compressQuality = 70;
    /** Folder name of the cache inside the app's cache directory. */
    public String uniqueName = "bitmap";
    /** Bytes of decoded images kept in memory. */
    public int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
}
