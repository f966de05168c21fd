package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * WebChromeClient that handles fullscreen video playback.
 */
final class FullscreenChromeClient extends WebChromeClient
{

    final WebViewBrowseActivity browseActivity;

    FullscreenChromeClient(WebViewBrowseActivity webviewbrowseactivity)
    {
        super();
        browseActivity = webviewbrowseactivity;
    }

    /**
     * Leaving fullscreen flips the orientation back, tells the callback, and brings the page back
     * in place of the video.
     */
    @Override
    public final void onHideCustomView()
    {
        int i = WebViewBrowseActivity.defaultFlags;
        WebViewBrowseActivity webviewbrowseactivity = browseActivity;
        // Orientation 1 is portrait; the request switches to 0 (landscape), and any other
        // orientation switches to 1.
        if (webviewbrowseactivity.getResources().getConfiguration().orientation == 1)
        {
            webviewbrowseactivity.setRequestedOrientation(0);
        } else
        {
            webviewbrowseactivity.setRequestedOrientation(1);
        }
        if (webviewbrowseactivity.customViewCallback != null)
        {
            webviewbrowseactivity.customViewCallback.onCustomViewHidden();
        }
        webviewbrowseactivity.webView.setVisibility(View.VISIBLE);
        webviewbrowseactivity.videoContainer.removeAllViews();
        webviewbrowseactivity.videoContainer.setVisibility(View.GONE);
        super.onHideCustomView();
    }

    @Override
    public final void onProgressChanged(WebView webview, int i)
    {
        super.onProgressChanged(webview, i);
    }

    /**
     * Entering fullscreen rotates the screen, hides the page and places the video view in the
     * container. The callback is kept so onHideCustomView can release it.
     */
    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customviewcallback)
    {
        int i = WebViewBrowseActivity.defaultFlags;
        WebViewBrowseActivity webviewbrowseactivity = browseActivity;
        if (webviewbrowseactivity.getResources().getConfiguration().orientation == 1)
        {
            webviewbrowseactivity.setRequestedOrientation(0);
        } else
        {
            webviewbrowseactivity.setRequestedOrientation(1);
        }
        webviewbrowseactivity.webView.setVisibility(View.GONE);
        webviewbrowseactivity.videoContainer.setVisibility(View.VISIBLE);
        webviewbrowseactivity.videoContainer.addView(view);
        webviewbrowseactivity.customViewCallback = customviewcallback;
        super.onShowCustomView(view, customviewcallback);
    }

    /**
     * Returning true marks every console message as handled.
     */
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consolemessage)
    {
        return true;
    }
}
