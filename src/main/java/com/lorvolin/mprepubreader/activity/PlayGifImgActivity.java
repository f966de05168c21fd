/*
 * Shows a GIF full screen from bytes already stored in the app's "http" cache. The "url" extra is
 * turned into a cache file name, the whole file is read into memory, and a GifView built from
 * those bytes is added to the layout, centered at the movie's own size. Nothing is downloaded
 * here, so if the file is missing or cannot be read the layout stays empty.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.support.mdroid.cache.CacheDirectoryUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.widgets.nomal.GifView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayGifImgActivity extends BaseActivity {
	
    @Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gif);
		
		LinearLayout gifLayout = (LinearLayout) findViewById(R.id.gif_layout);
		new ImageLoader(this, 0, 0);
		
		String url = getIntent().getStringExtra("url");
		
		File cacheDirectory = CacheDirectoryUtils.getCacheDir(this, "http");
        String path = "";
        try {
            path = cacheDirectory.getAbsolutePath() + File.separator + URLEncoder.encode(url.replace("*", "") + ".cache", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        File file = new File(path); 

		byte[] bytes = null;
		try {
			// A missing file is thrown as an IOException carrying the path, so it lands in the
			// outer catch and bytes stays null.
			if (file.exists()) {
			} else {
				throw new IOException(path);
			}
			// Sized to the file length so the copy usually needs no regrowth.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int) file.length());
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				short buffer_size = 1024;
				byte[] buffer = new byte[buffer_size];
				int len = 0;
				while (-1 != (len = in.read(buffer, 0, buffer_size))) {
					outputStream.write(buffer, 0, len);
				}
				bytes = outputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				outputStream.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Only a fully read file yields bytes; otherwise no view is added.
		if (bytes != null) {
			GifView gifView = new GifView(this, bytes);
			// The view takes the GIF's own width and height rather than stretching to fill the
			// layout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gifView.getMovieWidth(), gifView.getMovieHeight());
            params.gravity = Gravity.CENTER;
            gifView.setLayoutParams(params);
            
			gifLayout.addView(gifView);
		}
	}

}
