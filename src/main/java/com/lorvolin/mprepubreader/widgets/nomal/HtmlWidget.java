package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.lorvolin.mprepubreader.R;
import com.tencent.smtt.sdk.WebView;

import app.settings.AppEnvironment;

/**
 * Shows an HTML note: the page is downloaded into the note cache (DownloadThread), decrypted to a
 * local file (LocalPathThread) and shown from there, with a loading dialog until it has loaded.
 */
public class HtmlWidget extends FrameLayout {
    final String htmlCacheDir = AppEnvironment.noteTextDir;
    Dialog loadingDialog;
    /** Steps of the load, UiMessageHandler kind 6: 0 downloaded file, 1 local path to show. */
    final Handler loadHandler = new UiMessageHandler(this, 6);
    String pageTitle;
    private final WebView webView;

    public HtmlWidget(Context context, String url) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HtmlPageClient(this));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingDialog = new LoadingDialog(context, R.style.Dialog_full, context.getString(R.string.loading));
        loadingDialog.show();
        new DownloadThread(this, url, loadHandler).start();
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
