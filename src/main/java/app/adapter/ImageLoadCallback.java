/*
 * Retrofit callback that turns a downloaded response body into a bitmap through TiffImage and
 * shows it in one ImageView. A missing body or a read error puts the loading icon back and shows a
 * toast, and a failed call does the same.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.mcs.library.TiffImage;
import com.lorvolin.mprepubreader.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.ToastUtils;

final class ImageLoadCallback implements Callback {

    final ImageView target;

    ImageLoadCallback(ImageView loadTarget) {
        target = loadTarget;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Retrofit gives a null body for a non-2xx response, so an error status ends here with the
        // resource-not-found toast.
        ResponseBody responseBody = (ResponseBody) response.body();

        if (null == responseBody) {
            target.setImageResource(R.drawable.ic_photo_loading);
            ToastUtils.show(
                    R.string.resource_not_exists, Toast.LENGTH_SHORT);
            return;
        }
        try {
            // The whole body is read into memory before decoding starts.
            byte[] content = responseBody.bytes();
            InputStream stream =
                    new ByteArrayInputStream(content);
            TiffImage imageM1 = new TiffImage();
            final Bitmap result = imageM1.decode(stream);
            // The decoder is released as soon as the bitmap has been produced.
            imageM1.release();
            // Retrofit calls back on its OkHttp thread off a device: set the picture on the view's
            // own thread, or a layout there can put the placeholder back over it.
            target.post(new Runnable() {
                @Override
                public void run() {
                    target.setImageBitmap(result);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            target.setImageResource(R.drawable.ic_photo_loading);
            ToastUtils.show(
                    R.string.load_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        target.setImageResource(R.drawable.ic_photo_loading);
        ToastUtils.show(
                R.string.load_fail, Toast.LENGTH_SHORT);
    }
}
