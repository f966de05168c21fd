/*
 * Stores bitmaps as files and reads them back. On write, file contents pass through
 * DisplayUtils.encode, and on read through DisplayUtils.decode. writeToFile compresses the bitmap
 * to the target path, moves that file to a timestamped temporary name, then writes the encoded
 * bytes back under the original name. decodeFile reverses this and produces an RGB_565 bitmap.
 * sizeOf and both file methods override LoadMoreListener.
 */
package android.support.mdroid.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import viewutil.DisplayUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.apache.http.util.ByteArrayBuffer;

public final class BitmapFileCache extends LoadMoreListener {
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality;

	public BitmapFileCache(Context context, AgreementSpan cacheParams) {
		super(context, cacheParams);
         
        // The JPEG initializer is replaced by whatever format the parameters hold.
        compressFormat = cacheParams.compressFormat;
        quality = cacheParams.compressQuality;
	}

	@Override
	protected final int sizeOf(Object val) {
	    return ((Bitmap)val).getByteCount();
	}

	@Override
	protected final Object decodeFile(File cacheFile) throws IOException {
		Bitmap bitmap = null;
        if (cacheFile != null) {
            InputStream inputStream = null;
            try {
            	inputStream = new FileInputStream(cacheFile);
                int size = (int)cacheFile.length();
            	byte[] data = new byte[size];

                // Read the whole file; its content has to be decoded before BitmapFactory can use it.
                inputStream.read(data);

                BitmapFactory.Options o = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory compared
                // with ARGB_8888.
                o.inPreferredConfig= Bitmap.Config.RGB_565;

                bitmap = BitmapFactory.decodeByteArray(DisplayUtils.decode(data), 0, size, o);
            } catch (Throwable t) {
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return bitmap;
	}

	@SneakyThrows
	@Override
	protected final boolean writeToFile(Object value, String cacheFileName) {
		Bitmap bm = (Bitmap) value;
		FileInputStream fis = null;
		BufferedOutputStream bos = null;
		OutputStream fos = null;
		boolean ret = false;
		try {
			// First write origin file.
	    	bos = new BufferedOutputStream(new FileOutputStream(cacheFileName), 8 * 1024);
	    	ret = bm.compress(compressFormat, quality, bos);
            
	    	if (!ret) {
	    		return ret;
	    	}
	    	bos.flush();
            // Then rewrite the file with its encoded content.
	    	final String fileName = cacheFileName + "." + System.currentTimeMillis();
	    	File originFile = new File(cacheFileName);
	    	File tempFile = new File(fileName);
	    	originFile.renameTo(tempFile);
	    	originFile.delete();
	    	
	    	fos = new BufferedOutputStream(new FileOutputStream(cacheFileName), 8 * 1024);
	    	fis = new FileInputStream(fileName);

	    	// Reads the compressed file in 8 KB chunks into a growable buffer, so the encoder gets
	    	// the whole content at once.
	    	byte[] buf = new byte[8192];
	    	ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(8192);
	    	while (true) {
                final int readCount = fis.read(buf);
                if (readCount == -1) {
                    break;
                }
                byteArrayBuffer.append(buf, 0, readCount);
	    	}
 
	    	byte[] encryptData = DisplayUtils.encode(byteArrayBuffer.toByteArray());
	    	
	    	fos.write(encryptData, 0, encryptData.length);
	    	
	    	// Only the temporary copy is removed; the file at cacheFileName now holds the encoded
	    	// content.
	    	tempFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (bos != null) {
				bos.close();	
			}	
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return ret;
	}
}
