/*
 * Receives load lifecycle events and may transform the decoded bitmap before it is returned.
 */
package android.support.mdroid.cache;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onStart();
    void onProgress();
    void onError();
    void onLoaded(Bitmap bitmap);
    Bitmap transform(Bitmap bitmap);
}
