/*
 * First step of displayImage: looks up the size-specific key in the memory cache reached through
 * the disk cache. On a hit, the view gets the bitmap and the callback gets onLoaded. On a miss,
 * the view gets a placeholder drawable carrying a new BitmapLoadTask, which is then started,
 * unless the view is already loading the same url.
 */
package android.support.mdroid.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import memory.MemoryCache;

final class LoadBitmapTask extends AsyncTask {
	private WeakReference imageViewRef;
	private ImageCallback callback;
	private Object url;
	final BitmapLoaderBase loader;
	
	public LoadBitmapTask(BitmapLoaderBase loader, ImageView imageView, ImageCallback callback) {
	    super();
	    this.loader = loader;
	    this.imageViewRef = new WeakReference(imageView);
	    this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		Bitmap bitmap = null;

		url = params[0];
		final String dataString = String.valueOf(url);
		final String key = loader.getCacheKey(dataString);
		BitmapFileCache diskCache = loader.getDiskCache();
		if (diskCache != null) {
			final MemoryCache memoryCache = diskCache.memoryCache;
			if (memoryCache != null) {
				bitmap = (Bitmap) memoryCache.get(key);
			}
		}

		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap)result;
		ImageView imageView = null;
		if (imageViewRef != null) {
			imageView = (ImageView)imageViewRef.get();
		}
		
	    if (imageView != null) {
	    	if (bitmap != null) {
	    		imageView.setImageBitmap(bitmap);
	    		if (callback != null) {
	    			callback.onLoaded(bitmap);
	    		}
	    	} else {
	    		Object data = url;
	    		final BitmapLoadTask loadTask = BitmapLoaderBase.getLoadTask(imageView);
	    		boolean toBeLoaded;
	            // BitmapLoadTask sets url only when its background work begins. A task still
	            // queued has a null url and is cancelled and replaced, while one already fetching
	            // this same url is left to finish.
	            if (loadTask != null) {
	            	final Object displayUrl = loadTask.url;
	            	if (displayUrl == null || !displayUrl.equals(data)) {
		            	loadTask.cancel();
		            	toBeLoaded = true;
	            	} else {
	            		toBeLoaded = false;
	            	}
	            } else {
	            	toBeLoaded = true;
	            }
			    
	            if (toBeLoaded) {
	            	final BitmapLoadTask task = new BitmapLoadTask(loader, imageView);
					final Resources resources = loader.context.getResources();
					Drawable drawable;
					// A placeholder with a nine-patch chunk needs NinePatchAsyncDrawable. With no
					// placeholder, an AsyncDrawable with a null bitmap still carries the task.
					if (loader.placeholder != null) {
						if (loader.placeholder.getNinePatchChunk() != null) {
							drawable = new NinePatchAsyncDrawable(resources, loader.placeholder, task, callback);
						} else {
							drawable = new AsyncDrawable(resources, loader.placeholder, task, callback);
						}
					} else {
						drawable = new AsyncDrawable(resources, loader.placeholder, task, callback);
					}
					// Set before execute, so the task's getImageView and onPreExecute find this
					// drawable.
					imageView.setImageDrawable(drawable);
					task.execute(url);
	            }
	    	}
	    }
	}
}
