/*
 * Drives the recommendation fragment's WebView: loadMoreView stays visible from each page start
 * until that page finishes, a failed load is replaced by a bundled error page, and pages with
 * certificate errors are refused.
 */
package com.lorvolin.mprepubreader.fragment;

import android.graphics.Bitmap;
import android.view.View;

import app.audio.StringUtils2;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the loading view of the shop page while a page loads, and the local error page when it
 * fails (as the book detail WebView does).
 */
final class PositionClickListener extends WebViewClient
{
    final RecommendWebFragment fragment;

    public PositionClickListener(RecommendWebFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        super.onPageStarted(webview, s, bitmap);
        // Hidden again only in onPageFinished, so it stays visible for the whole load.
        fragment.loadMoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
        fragment.loadMoreView.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        // The error page is loaded into the same WebView; Chinese locales get error.html, every
        // other locale error_en.html.
        if (StringUtils2.isChineseLocale())
            webview.loadUrl("file:///android_asset/error.html");
        else
            webview.loadUrl("file:///android_asset/error_en.html");
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        // Cancelling refuses the connection, so no page with a certificate error is shown.
        sslerrorhandler.cancel();
    }
}
