/*
 * Full-screen viewer for one image picked from the launching intent. A ZoomImageEntity extra
 * supplies a cache key path or a URL. Without one, a "file" path or a "url" is used instead. A
 * bitmap found locally is scaled to the screen width. Otherwise, GIF and other URLs load through
 * Glide, and TIFF URLs are decoded with TiffImage, either after a download or from
 * SecureFileCache. An "isli" note mark extra shows the more layout, and tapping the image closes
 * the screen.
 */
package com.lorvolin.mprepubreader.common.largeimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.download2.SecureFileCache;

import com.mcs.library.TiffImage;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.service.RetrofitSevice;
import com.lorvolin.mprepubreader.widgets.nomal.NewZoomImageView;

import viewutil.DisplayUtils;

import app.audio.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;

import http.RetrofitClient;

import okhttp3.ResponseBody;

import reader.popup.ReaderCache;

import app.util.ToastUtils;

import retrofit2.Call;

public class ViewSingleLargeImageActivity extends Activity {

	private NewZoomImageView imageView = null;
	private String imageUrl = null;
	private Bitmap bitmap;

	private RelativeLayout moreLayout;
	// 需要伟笔记，将mark进行传入
	NoteMarkEntity noteMark;
	LicenseEntity license;
	private View rootView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_image);
		rootView = findViewById(R.id.rootviews);

		imageView = (NewZoomImageView) findViewById(R.id.image_view);
		moreLayout = (RelativeLayout) findViewById(R.id.isli_more_layout);
		moreLayout.setOnClickListener(new ImageClickListener(this, 1));

		Intent intent = getIntent();
		noteMark = (NoteMarkEntity) intent.getSerializableExtra("isli");
		if (noteMark != null) {
			moreLayout.setVisibility(View.VISIBLE);
			license = (LicenseEntity) intent.getSerializableExtra("license");
		}

		ZoomImageEntity imageEntity = (ZoomImageEntity) intent
				.getSerializableExtra("mZoomImageEntity");

		// Decision order: a "file" path is decoded with FileUtils.decodeBitmap(1000, path). With
		// only a "url", a value such as "a/b.png" goes through DisplayUtils.getImageUrl, while
		// "a/b.tif" keeps its raw form, because the TIFF branch below checks that raw value for an
		// http prefix or uses it as a cache path.
		if (imageEntity == null) {
			String path = intent.getStringExtra("file");
			if (!TextUtils.isEmpty(path)) {
				bitmap = FileUtils.decodeBitmap(1000, path);
			} else {
				imageUrl = intent.getStringExtra("url");
				// With no file and no url there is nothing to show, so the screen closes and
				// return skips the rest of onCreate, including the image tap listener.
				if (null == imageUrl) {
					ToastUtils.show(R.string.photo_not_exist, Toast.LENGTH_SHORT);
					finish();
					return;
				}

				if (!imageUrl.toLowerCase().endsWith(".tiff")
						&& !imageUrl.toLowerCase().endsWith(".tif")) {
					imageUrl = DisplayUtils.getImageUrl(imageUrl);
				}
			}
		} else {
			// If both the key path and urlPath are empty, bitmap stays null and no load branch
			// below matches, so the view is left without an image.
			String path = imageEntity.keyPath;
			imageUrl = imageEntity.urlPath;
			if (!TextUtils.isEmpty(path)) {
				bitmap = ReaderCache.getInstance().getBitmap(path);
			} else if (!TextUtils.isEmpty(imageUrl)
					&& !imageUrl.toLowerCase().endsWith(".tiff")
					&& !imageUrl.toLowerCase().endsWith(".tif")) {

				imageUrl = DisplayUtils.getImageUrl(imageUrl);
			}

		}

		if (bitmap != null) {
			int screenW = DisplayUtils.getScreenWidth(this);
			int W = bitmap.getWidth();
			int H = bitmap.getHeight();

			// scale the bitmap to the screen width
			Matrix matrix = new Matrix();
			// For example, a screen width of 1080 and a 540×800 bitmap give a scale of 2.0 and a
			// 1080×1600 result. Wider images shrink by the same rule.
			float scale = (float) screenW / (float) W;
			matrix.postScale(scale, scale);

			Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, W, H, matrix,
					true);
			imageView.setImageBitmap(newbitmap);
		} else {
			// The GIF test is a substring check rather than a suffix check, so a URL such as
			// "x.gif?v=1" still goes to Glide as a GIF.
			if (imageUrl != null
					&& (imageUrl.contains(".gif") || imageUrl.contains(".GIF"))) {
				GifRequestBuilder gifImageRequest = Glide.with(this)
						.load(imageUrl).asGif();
				gifImageRequest.placeholder(R.drawable.default_icon_bg);
				gifImageRequest.error(R.drawable.ic_photo_loading);
				// SOURCE keeps the original GIF data in Glide's disk cache, while the other branch
				// uses RESULT, which keeps the transformed image.
				gifImageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				gifImageRequest.into(imageView);
			} else if (imageUrl != null
					&& (imageUrl.toLowerCase().endsWith(".tiff") || imageUrl
							.toLowerCase().endsWith(".tif"))) {

				// A remote TIFF shows the placeholder while Retrofit downloads it in the
				// background, and TiffLoadCallback replaces the placeholder with the decoded image
				// or the error image.
				if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
					Call<ResponseBody> call = RetrofitClient.getInstance()
							.getRetrofit().create(RetrofitSevice.class)
							.getTiffImageStream(imageUrl);
					imageView.setImageResource(R.drawable.default_icon_bg);
					call.enqueue(new TiffLoadCallback(imageView));
				} else {
					// A local TIFF is read from SecureFileCache, with imageUrl as its key, and
					// decoded on the main thread during onCreate.
					byte[] bytes = SecureFileCache.getInstance()
							.readDecodedBytes(imageUrl);
					ByteArrayInputStream is = new ByteArrayInputStream(bytes);

					TiffImage tiffImage = new TiffImage();
					Bitmap picture = tiffImage.decode(is);
					// 释放资源
					tiffImage.release();
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(picture);
				}
			} else if (imageUrl != null) {
				DrawableRequestBuilder imageRequest = Glide.with(this)
						.load(imageUrl);
				imageRequest.placeholder(R.drawable.default_icon_bg);
				imageRequest.error(R.drawable.ic_photo_loading);
				imageRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
				imageRequest.into(imageView);
			}
		}

		// Type 0 makes a tap on the image close the screen.
		imageView.setOnClickListener(new ImageClickListener(this, 0));
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Passing 0 for both animations removes the transition when the screen is closing.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}

}
