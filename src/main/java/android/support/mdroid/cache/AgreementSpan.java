package android.support.mdroid.cache;

import android.graphics.Bitmap;

/**
 * Settings of a bitmap disk cache: how cached images are compressed.
 */
final class AgreementSpan {
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    int compressQuality = 70;
    /** Folder name of the cache inside the app's cache directory. */
    String uniqueName = "bitmap";
}
