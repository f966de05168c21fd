/*
 * Retrofit callback that shows a downloaded TIFF in the zoom view. The response body is read
 * whole, decoded into a Bitmap through TiffImage and set on the view. A failed call or a read
 * error shows ic_photo_loading with a load_fail toast, and a null body shows the same image with a
 * resource_not_exists toast.
 */
package com.lorvolin.mprepubreader.common.largeimage;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.mcs.library.TiffImage;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.NewZoomImageView;

import app.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class TiffLoadCallback implements Callback<ResponseBody> {
	final ImageView imageView;
	TiffLoadCallback(NewZoomImageView newZoomImageView) {
		imageView = newZoomImageView;
	}
	@Override
	public final void onFailure(Call call, Throwable t) {
		imageView.setImageResource(R.drawable.ic_photo_loading);
		ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
	}

	@Override
	public final void onResponse(Call call,
			Response response) {
		// Retrofit gives a null body for non-2xx responses, so an HTTP error status takes the
		// resource_not_exists branch.
		ResponseBody body = (ResponseBody) response.body();
		if (body != null) {
			try {
				// bytes() reads the whole body into memory. An IOException while reading shows the
				// error image and a toast, as a failed request does.
				byte[] bytes = body.bytes();
				ByteArrayInputStream input = new ByteArrayInputStream(
						bytes);
				TiffImage tiffImage = new TiffImage();
				Bitmap bitmap = tiffImage.decode(input);
				// The TiffImage is released right after decoding, and the view is given the Bitmap
				// that decode returned.
				tiffImage.release();
				imageView.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				imageView.setImageResource(R.drawable.ic_photo_loading);
				ToastUtils.show(R.string.load_fail, Toast.LENGTH_SHORT);
			}
		} else {
			imageView.setImageResource(R.drawable.ic_photo_loading);
			ToastUtils.show(R.string.resource_not_exists, Toast.LENGTH_SHORT);
		}
	}
}
