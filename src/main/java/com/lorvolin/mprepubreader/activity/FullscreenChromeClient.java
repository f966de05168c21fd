package com.lorvolin.mprepubreader.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
        // Portrait switches to landscape, and any other orientation switches to portrait.
        if (webviewbrowseactivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            webviewbrowseactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
        {
            webviewbrowseactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
        if (webviewbrowseactivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            webviewbrowseactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
        {
            webviewbrowseactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
