/*
 * Holds shared settings for loading images into views: requested size, disk cache, placeholder and
 * a single-thread executor. displayImage runs a LoadBitmapTask on that executor for a memory-cache
 * check, and that task launches a BitmapLoadTask when needed. The static helpers read the task and
 * callback from a view's TaskHolder drawable; this is how tasks tell whether a view still belongs
 * to them.
 */
package android.support.mdroid.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BitmapLoaderBase {
	protected Context context;
	protected int reqWidth;
	protected int reqHeight;
	BitmapFileCache diskCache;
	Bitmap placeholder;
	/**
	 * A single thread, so memory-cache lookups started by displayImage run one at a time, in call
	 * order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public BitmapLoaderBase(Context context, int width, int height) {
		this.context = context;
		reqWidth = width;
		reqHeight = height;
	}
	
	/**
	 * Example: a 4000x1000 image requested at 400x400 starts at round(1000/400)=3. Since
	 * 4,000,000/9 still exceeds 320,000, the value rises to 4, where 250,000 fits. An image within
	 * both bounds keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	    	if (width > height) {
	    		inSampleSize = Math.round((float)height / (float)reqHeight);
	    	} else {
	    		inSampleSize = Math.round((float)width / (float)reqWidth);
	    	}

	        // For images with a strange aspect ratio (a panorama, for example)
	        // keep down sampling until the total pixel count is no more than
	        // twice the requested one.
	    	float totalPixels = width * height;
	        final float totalReqPixels = reqWidth * reqHeight * 2;
	        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
	            inSampleSize++;
	        }
	    }
	    return inSampleSize;
	}
	
	static BitmapLoadTask getLoadTask(ImageView imageView) {
	   	if (imageView != null) {
	   		final Drawable drawable = imageView.getDrawable();
	   		// Any other drawable, such as the plain BitmapDrawable left by setImageBitmap, yields
	   		// null.
	   		if (drawable instanceof TaskHolder) {
	   			return ((TaskHolder)drawable).getTask();
	   		}
	   	}
	   	return null;
	}
	
	static ImageCallback getCallback(ImageView imageView) {
	   	if (imageView != null) {
	   		final Drawable drawable = imageView.getDrawable();
	   		if (drawable instanceof TaskHolder) {
	   			return ((TaskHolder)drawable).getImageCallback();
	   		}
	   	}
	   	return null;
	}
	
	public final BitmapFileCache getDiskCache() {
		return diskCache;
	}
	
	public final String getCacheKey(String data) {
		// Keys differ by requested size, with height before width after "?", so one source is
		// cached once per size. Without both sizes positive, the raw data string is the key.
		if (reqHeight > 0 && reqWidth > 0) {
			return CacheDirectoryUtils.concat(data, "?").append(reqHeight).append("x").append(reqWidth).toString();
		} else {
			return data;
		}
	}
	
	public final void displayImage(String data, ImageView imageView, ImageCallback callback) {
	    final LoadBitmapTask task = new LoadBitmapTask(this, imageView, callback);
	    task.executeOnExecutor(executor, data);
	}
    
	public final void setFileCache(BitmapFileCache diskCache) {
		this.diskCache = diskCache;
	}
	
	public final void setImageSize(int size) {
		reqWidth = reqHeight = size;
	}
	
	public final void setDefaultImage(int id) {
        // Any decode failure is ignored and the previous placeholder stays.
        try {
        	placeholder = BitmapFactory.decodeResource(context.getResources(), id);
        } catch (Throwable t) {
        } 
	}
	
	public final void setPlaceholder(Bitmap bm) {
		placeholder = bm;
	}
	
	/**
	 * The second argument sets reqHeight.
	 */
	public final void setImageSize(int width, int details) {
		reqWidth = width;
		reqHeight = details;
	}
}
