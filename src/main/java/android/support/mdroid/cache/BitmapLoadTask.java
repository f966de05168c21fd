/*
 * Loads one ImageView's bitmap in the background. It tries the disk cache under the size-specific
 * key, falls back to NetworkBitmapLoader.loadBitmap, stores any result back to disk, and then sets
 * it on the view. The view is held weakly and is only touched while its drawable still names this
 * task. Progress code 0 carries the finished bitmap to the callback; code 1 carries a download
 * percentage.
 */
package android.support.mdroid.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

final class BitmapLoadTask extends ProgressTask {
	private final WeakReference imageViewRef;
	Object url;
	final BitmapLoaderBase loader;
	
	public BitmapLoadTask(BitmapLoaderBase loader, ImageView imageView) {
	    super();
	    this.loader = loader;
	    imageViewRef = new WeakReference(imageView);
	}

	private ImageView getImageView() {
		final ImageView imageView = (ImageView)imageViewRef.get();
	    // Identity check against the task stored in the view's drawable: once a reused view gets a
	    // new task, this returns null and this task stops reading and writing it.
	    return this == BitmapLoaderBase.getLoadTask(imageView) ? imageView : null;
	}
	
	@Override
	protected final Bitmap doInBackground(Object[] params) {
		// Set before any work so that LoadBitmapTask can compare it with a new request's url.
		url = params[0];
		final String dataString = String.valueOf(url);
		final String key = loader.getCacheKey(dataString);
		Bitmap bitmap = null;

		BitmapFileCache diskCache = loader.getDiskCache();
		if (diskCache != null && !isCancelled() && getImageView() != null) {
			try {
				final RenderCallbackBridge cacheStore = diskCache.cacheStore;
				bitmap = cacheStore != null ? (Bitmap) diskCache.decodeFile(cacheStore.getFile(key)) : null;
			} catch (IOException e) {
				bitmap = null;
			}
		}

		if (bitmap == null && !isCancelled() && getImageView() != null) {
	        final WeakReference iv = imageViewRef;
			// The loader must be a NetworkBitmapLoader here or the cast throws. The caught errors
			// leave bitmap null, which later reaches the callback's onError.
			final NetworkBitmapLoader h = (NetworkBitmapLoader) loader;
			try {
				bitmap = NetworkBitmapLoader.loadBitmap(h.context, dataString, h.reqWidth, h.reqHeight, iv);
	        } catch (final OutOfMemoryError e) {
	            e.printStackTrace();
	        } catch (final IOException e) {
				e.printStackTrace();
			} catch (final URISyntaxException e) {
				e.printStackTrace();
			}
		}

		if (bitmap != null && loader.getDiskCache() != null) {
			loader.getDiskCache().addToCache(key, false, bitmap);
		}

		// Sends the result, null included, to the callback as progress code 0 before onPostExecute
		// sets the view.
		publishProgress(0, bitmap);
		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object values) {
		Bitmap bitmap = (Bitmap)values;
		if (isCancelled()) {
			bitmap = null;
		}
        
		final ImageView imageView = getImageView();
	    if (bitmap != null && imageView != null) {
	    	imageView.setImageBitmap(bitmap);
	    }
	}

	@Override
	protected final void onPreExecute() {
		final ImageView imageView = (ImageView)imageViewRef.get();
		// LoadBitmapTask installs the drawable holding this task before calling execute, so the
		// callback can be read here.
		final ImageCallback callback = BitmapLoaderBase.getCallback(imageView);
    	if (callback != null) {
    		callback.onStart();
    	}
	}

	@Override
	protected final void onProgressUpdate(Object... progress) {
		switch ((Integer)progress[0]) {
		case 0:
			final Bitmap bitmap = (Bitmap)progress[1];
			final ImageCallback resultCallback = BitmapLoaderBase.getCallback(getImageView());
			if (resultCallback != null) {
				if (bitmap != null) {
					resultCallback.onLoaded(bitmap);
				} else {
					resultCallback.onError();
				}
			}
			break;
		case 1:
			 // Reflect progress here.
			final float p = (Float)progress[1];
			
			final ImageCallback callback = BitmapLoaderBase.getCallback(getImageView());
			if (callback != null) {
				callback.onProgress();
			}
			break;
		}
	}
}
