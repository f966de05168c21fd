/*
 * Image-loader callback for the avatar: once the avatar bitmap arrives and the fragment is still
 * attached, it starts a LogoBlurThread on the fragment's loader to blur and store it. Both
 * onLoaded and transform start that thread, and transform returns the bitmap unchanged.
 */
package mine;

import android.graphics.Bitmap;
import android.support.mdroid.cache.ImageCallback;

final class AvatarLoadCallback implements ImageCallback {
    AvatarLoadCallback(MineFragment fragment) {
        this.fragment = fragment;
    }

    final MineFragment fragment;

    @Override
    public final void onLoaded(Bitmap bitmap) {
        // The attached-and-activity check means no blur work starts for a fragment that has left
        // its activity.
        if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
            this.fragment.getResources();
            new LogoBlurThread(this.fragment.presenter, bitmap).start();
        }
    }

    @Override
    public final Bitmap transform(Bitmap bitmap) {
        if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
            this.fragment.getResources();
            new LogoBlurThread(this.fragment.presenter, bitmap).start();
        }
        return bitmap;
    }

    @Override
    public final void onProgress() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onError() {
    }
}
