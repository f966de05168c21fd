/*
 * Turns a data string into a sized Bitmap. Content and file sources are opened through the
 * ContentResolver. http and https URLs are downloaded once into an "http" cache directory, stored
 * through DisplayUtils.encode, and read back through DisplayUtils.decode. Decoding takes two
 * passes: bounds first to choose inSampleSize, then the real decode under a 6-second
 * DecodeTimeoutThread. The weak view reference is used both to report download progress to the
 * view's BitmapLoadTask and to drop the result when the view is gone; the view's callback may
 * transform the bitmap before it is returned.
 */
package android.support.mdroid.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;

import viewutil.DisplayUtils;

import com.mcs.library.TiffImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

public abstract class NetworkBitmapLoader extends BitmapLoaderBase {

	public NetworkBitmapLoader(Context context, int width, int height) {
		super(context, width, height);

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
		    final boolean isConnected = info.isConnectedOrConnecting();
		}
	}

	/**
	 * Returns null for a source matching none of the four schemes, a failed download or read, a
	 * failed decode, or a collected view. data must be non-null.
	 */
	public static final Bitmap loadBitmap(Context context, String data, int reqWidth, int reqHeight, WeakReference imageViewRef) throws IOException, URISyntaxException {
		InputStream inputStream = null;
		byte[] decryptImageData = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig= Bitmap.Config.RGB_565;

		if (data.startsWith(ContentResolver.SCHEME_CONTENT) || data.startsWith(ContentResolver.SCHEME_FILE)) {        		
    		inputStream = new BufferedInputStream(context.getContentResolver().openInputStream(Uri.parse(data)), 16 * 1024);
    	} else if (data.startsWith("http://") || data.startsWith("https://")) {
    		// A null cache is treated as lack of space: a broadcast goes out, f stays null, and
    		// the method returns null.
    		final RenderCallbackBridge diskCache = RenderCallbackBridge.open(RenderCallbackBridge.getDiskCacheDir(context, "http"));
    		File f = null;
            if (diskCache != null) {
            	String path = diskCache.getFilePath(data);
            	// Downloads land in path.<current millis> and are renamed to path only when
            	// complete, so the cached name never holds a partial file.
            	File cdFile = new File(CacheDirectoryUtils.concat(path, ".").append(System.currentTimeMillis()).toString());
                f = new File(path);
                
                // Download only when the file is not cached yet.
                if (!diskCache.containsKey(data)) {
                	HttpURLConnection conn = null;
                	BufferedInputStream bis = null;
                	BufferedOutputStream bos = null;
                	try {
                		URL url = new URL(data);
                		if (url.getProtocol().equals("https")) {
                			HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
                			
                			conn = httpsConn;
				        } else {
				            conn = (HttpURLConnection) url.openConnection();
				        }

	                	bis = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
	                	bos = new BufferedOutputStream(new FileOutputStream(cdFile), 8 * 1024);
	                	
	                	// getContentLength may be -1 when unknown, in which case no percentage is
	                	// reported.
	                	final int totalLen = conn.getContentLength();
	                	int len = 0;
	                	
	                	byte[] buf = new byte[8192];
	                	ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(8192);
	                	while (true) {
	                		final int read = bis.read(buf);
	                        if (read == -1) {
	                            break;
	                        }
	                        byteArrayBuffer.append(buf, 0, read);
	                        
	                        // The view and its task are fetched again for each chunk; for example,
	                        // 50,000 of 200,000 bytes reports 25.0 as progress code 1.
	                        final ImageView imageView = (ImageView)imageViewRef.get();
	                        final BitmapLoadTask task = getLoadTask(imageView);
	                        len += read;
	                        if (task != null && totalLen > 0) {
	                        	task.publishProgress(1, (len * 100.0f) / totalLen);
	                        }
	                	}

	                	byte[] encryptData = null;
	                	// TIFF is detected by a case-insensitive .tif or .tiff suffix on the URL;
	                	// it is decoded with TiffImage and stored as PNG at quality 100, a format
	                	// BitmapFactory reads.
	                	if (data.toLowerCase().endsWith(".tiff") || data.toLowerCase().endsWith(".tif")) {
		                	// buffer() returns the whole backing array, which may be longer than
		                	// the bytes appended, so only the appended length is read.
		                	ByteArrayInputStream inputXX = new ByteArrayInputStream(byteArrayBuffer.buffer(), 0, byteArrayBuffer.length());
		                	TiffImage tiff = new TiffImage();
		                	Bitmap bitmap = tiff.decode(inputXX);
		                	ByteArrayOutputStream toPng = new ByteArrayOutputStream();
		                	bitmap.compress(Bitmap.CompressFormat.PNG, 100, toPng);
		                	encryptData = DisplayUtils.encode(toPng.toByteArray());
	                	} else {
			    	    	encryptData = DisplayUtils.encode(byteArrayBuffer.toByteArray());
	                	}

	                	bos.write(encryptData, 0, encryptData.length);
	                	// Closed and nulled here, so the data is complete before the rename and
	                	// finally does not close it twice.
	                	bos.close();
	                	bos = null;
	                	
	                	if (!cdFile.renameTo(f)) {
	                		cdFile.delete();
	                	}
                	} catch (Exception e) {
                		e.toString();
                		// Any failure clears f, so nothing is read back and null is returned.
                		f = null;	                		
                	} finally {
                		if (conn != null) {
                			conn.disconnect();
                		}
                		if (bos != null) {
                			try {
                				bos.close();
                			} catch (IOException e) {
                				e.toString();
                			}
                		}
                		
                	}
                }
            } else {
            	context.sendBroadcast(new Intent("intent_not_enough_space"));
            }
            
            // Reads the whole cached file and runs it through DisplayUtils.decode; a decode
            // failure leaves the byte array null, which leads to a null return.
            if (f != null) {
	            FileInputStream fi = new FileInputStream(f);
	            byte[] encryptData = new byte[(int)f.length()];
	            fi.read(encryptData);

	            try {
	            	decryptImageData = DisplayUtils.decode(encryptData);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            } finally {
	            	fi.close();
	            }
            }
    	}

		// Read the bounds first to compute inSampleSize
		if (inputStream != null) {
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			options.inJustDecodeBounds = true;

		    BitmapFactory.decodeStream(inputStream, null, options);

		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    // The bounds pass consumed the stream, so content and file sources are reopened below,
		    // while the byte array can simply be decoded again.
		    inputStream.close();
		    inputStream = null;
		} else if (decryptImageData != null) {
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(decryptImageData, 0, decryptImageData.length, options);

		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		} else {
			return null;
		}

		if (data.startsWith(ContentResolver.SCHEME_CONTENT) || data.startsWith(ContentResolver.SCHEME_FILE)) {        		
			inputStream = new BufferedInputStream(context.getContentResolver().openInputStream(Uri.parse(data)), 16 * 1024);
		} else if (data.startsWith("http://")) {

		} else if (data.startsWith("https://")) {

		}

		Bitmap bitmap = null;
		if (inputStream != null) {
			options.inJustDecodeBounds = false;
			
			// If decoding is still running after 6 seconds, requestCancelDecode makes it stop and
			// return null.
			Thread thread = new DecodeTimeoutThread(options, 0);
			thread.start();
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		} else if (decryptImageData != null) {
			options.inJustDecodeBounds = false;
			
			Thread thread = new DecodeTimeoutThread(options, 1);
			thread.start();
			bitmap = BitmapFactory.decodeByteArray(decryptImageData, 0, decryptImageData.length, options);
		}

		ImageView imageView = (ImageView)imageViewRef.get();
		if (bitmap != null && imageView != null) {	
			// The callback comes from the view's TaskHolder drawable; its transform result is what
			// BitmapLoadTask caches and shows.
			final ImageCallback callback = getCallback(imageView);
			return callback != null ? callback.transform(bitmap) : bitmap;
		}

	    return null;
	}
}
