/*
 * Nine-patch version of AsyncDrawable, used when the placeholder carries a nine-patch chunk; it
 * holds the load task weakly together with the caller's callback.
 */
package android.support.mdroid.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.lang.ref.WeakReference;

final class NinePatchAsyncDrawable extends NinePatchDrawable implements TaskHolder {
	private final WeakReference taskRef;
	private final ImageCallback callback;
	
	public NinePatchAsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task, ImageCallback cb) {
		// The bitmap must be non-null and carry a nine-patch chunk; padding is an empty Rect and
		// no source name is given.
		super(res, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
		taskRef = new WeakReference(task);
	    callback = cb;
	}
	
	@Override
	public final BitmapLoadTask getTask() {
		return (BitmapLoadTask)taskRef.get();
	}
	
	@Override
	public final ImageCallback getImageCallback() {
		return callback;
	}
}
