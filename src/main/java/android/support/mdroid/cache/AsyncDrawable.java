/*
 * Shows a placeholder bitmap while holding a weak reference to the BitmapLoadTask filling the
 * view, plus the caller's callback. The weak reference lets the task be collected, after which
 * getTask returns null.
 */
package android.support.mdroid.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class AsyncDrawable extends BitmapDrawable implements TaskHolder {
	private final WeakReference taskRef;
	private final ImageCallback callback;
	
	public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task, ImageCallback cb) {
		super(res, bitmap);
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
