/*
 * Handles the server answer holding HTML for the PDF reader's web view and switches three views
 * between states: a loading view, an empty-state text and an image. Failure, an empty body, a
 * non-success body or an empty status each hide the loading view and the image and show the empty
 * text. On success, the status text is loaded as HTML, and the image is shown unless is_mra is
 * "0". isPrepared is set on success and cleared on failure.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONObject;

final class PdfLoadCallback implements ResultCallback {
    final PDFReadActivity activity;
    final View loadingView;
    final TextView emptyView;
    final ImageView imageView;
    final WebView webView;

    PdfLoadCallback(PDFReadActivity activity, View loadingView, TextView emptyView, ImageView imageView, WebView webView) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.imageView = imageView;
        this.webView = webView;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String response) {
        PDFReadActivity activity = this.activity;
        if (activity.isPrepared) {
            activity.isPrepared = false;
        }
        this.loadingView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess(String response) {
        PdfLoadCallback callback = this;
        PDFReadActivity activity = callback.activity;
        try {
            if (TextUtils.isEmpty(response)) {
                callback.loadingView.setVisibility(View.GONE);
                callback.emptyView.setVisibility(View.VISIBLE);
                callback.imageView.setVisibility(View.GONE);
                return;
            }
            if (HttpClient2.isSuccess(response)) {
                // isPrepared becomes true as soon as the body reports success, even if status then
                // turns out to be empty.
                if (!activity.isPrepared) {
                    activity.isPrepared = true;
                }
                JSONObject json = new JSONObject(response);
                response = json.optString("status");
                // is_mra defaults to "0" when absent, which hides the image.
                String isMra = json.optString("is_mra", "0");
                if (TextUtils.isEmpty(response)) {
                    callback.loadingView.setVisibility(View.GONE);
                    callback.emptyView.setVisibility(View.VISIBLE);
                    callback.imageView.setVisibility(View.GONE);
                    return;
                }
                if ("0".equals(isMra)) {
                    callback.imageView.setVisibility(View.GONE);
                } else {
                    callback.imageView.setVisibility(View.VISIBLE);
                }
                // The loading view becomes visible while the web view loads the HTML.
                callback.loadingView.setVisibility(View.VISIBLE);
                callback.emptyView.setVisibility(View.GONE);
                // Loaded as UTF-8 text/html with no base URL or history URL.
                callback.webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            } else {
                callback.loadingView.setVisibility(View.GONE);
                callback.emptyView.setVisibility(View.VISIBLE);
                callback.imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
