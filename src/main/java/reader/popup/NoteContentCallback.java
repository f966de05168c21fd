/*
 * Handles the result of a content request by switching a panel's views between three states: web
 * content, an empty-state text and an optional image. Failure, an empty result, an unsuccessful
 * response and a blank status field all show the empty text and hide the content and the image. A
 * successful response with a status loads that status into the web view as HTML. The panel's
 * dialogShown flag is set on a successful response and cleared on failure.
 */
package reader.popup;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONObject;

/** WebView content load result: success vs failure. */
final class NoteContentCallback implements ResultCallback {
    final ReaderMenuController panel;
    final View contentView;
    final TextView emptyView;
    final ImageView imageView;
    final WebView webView;

    NoteContentCallback(ReaderMenuController panel, View contentView, TextView emptyView, ImageView imageView,
            WebView webView) {
        this.panel = panel;
        this.contentView = contentView;
        this.emptyView = emptyView;
        this.imageView = imageView;
        this.webView = webView;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String result) {
        if (this.panel.dialogShown) {
            this.panel.dialogShown = false;
        }
        this.contentView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess(String result) {
        ReaderMenuController panel = this.panel;
        try {
            if (TextUtils.isEmpty(result)) {
                this.contentView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.GONE);
                return;
            }
            if (HttpClient2.isSuccess(result)) {
                // The flag is set before the status check, so a successful response with an empty
                // status still leaves dialogShown true.
                if (!panel.dialogShown) {
                    panel.dialogShown = true;
                }
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");
                // A missing is_mra defaults to "0", which keeps the image hidden; any other value
                // shows it.
                String nowPlaying = jsonObject.optString("is_mra", "0");
                if (TextUtils.isEmpty(status)) {
                    this.contentView.setVisibility(View.GONE);
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.imageView.setVisibility(View.GONE);
                    return;
                }
                if ("0".equals(nowPlaying)) {
                    this.imageView.setVisibility(View.GONE);
                } else {
                    this.imageView.setVisibility(View.VISIBLE);
                }
                this.contentView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                // A null base URL with the text/html type renders the status string as a UTF-8
                // page.
                this.webView.loadDataWithBaseURL(null, status, "text/html", "UTF-8", null);
            } else {
                this.contentView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A JSON parse error is only logged, and the views keep the visibility they had
            // before.
            e.printStackTrace();
        }
    }
}
