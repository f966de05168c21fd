/*
 * Drives the web view on BookDetailForWebView. While the first page loads, it shows a loading
 * cover and hides the shop-cart and shell bars. When a page finishes, it reveals the bars and
 * calls the page's finishLoad() script. On load errors, or when offline, it swaps in a bundled
 * error page. pageLoaded is set on the first finish and stops later page starts from hiding the
 * bars again.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.graphics.Bitmap;
import android.view.View;

import app.audio.StringUtils2;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import viewutil.DisplayUtils;

final class BookDetailWebViewClient extends WebViewClient {
    @Override
    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        BookDetailForWebView bookdetailforwebview = this.host;
        bookdetailforwebview.webviewLoadView.setVisibility(View.GONE);
        bookdetailforwebview.shopCartView.setVisibility(View.VISIBLE);
        bookdetailforwebview.shellView.setVisibility(View.VISIBLE);
        // The page's finishLoad function is invoked through a javascript: URL once the page has
        // loaded.
        bookdetailforwebview.webView.loadUrl("javascript:finishLoad()");
        bookdetailforwebview.pageLoaded = true;
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        super.onPageStarted(webview, url, bitmap);
        BookDetailForWebView bookdetailforwebview = this.host;
        // True only before the first finished page; later navigations leave the bars as they are.
        if (!bookdetailforwebview.pageLoaded) {
            bookdetailforwebview.webviewLoadView.setVisibility(View.VISIBLE);
            // The bars come back in onPageFinished.
            bookdetailforwebview.shopCartView.setVisibility(View.GONE);
            bookdetailforwebview.shellView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        // The Chinese or English error page is picked by locale and loaded from the app's assets.
        if (StringUtils2.isChineseLocale())
            webview.loadUrl("file:///android_asset/error.html");
        else
            webview.loadUrl("file:///android_asset/error_en.html");
        BookDetailForWebView bookdetailforwebview = this.host;
        bookdetailforwebview.shopCartView.setVisibility(View.GONE);
        bookdetailforwebview.shellView.setVisibility(View.GONE);
        // All three views are hidden so that only the error page shows.
        bookdetailforwebview.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        // cancel() is called for every SSL error, so a page with any certificate problem is not
        // loaded.
        sslerrorhandler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Only the host'url own URL is loaded; every other URL is swallowed, because the method
        // always returns true.
        if (url.equals(host.url)) {
            // When offline, the locale's error page is loaded and the bars are hidden instead of
            // trying the URL.
            if (DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                webview.loadUrl(url);
            } else {
                if (StringUtils2.isChineseLocale())
                    webview.loadUrl("file:///android_asset/error.html");
                else
                    webview.loadUrl("file:///android_asset/error_en.html");
                host.shopCartView.setVisibility(View.GONE);
                host.shellView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    final BookDetailForWebView host;

    BookDetailWebViewClient(BookDetailForWebView bookdetailforwebview) {
        host = bookdetailforwebview;
    }
}
