/*
 * Shows a web page's fullscreen video in a separate container of the browse activity, using the
 * web view SDK's custom-view hooks. onShowCustomView hides the web view, puts the supplied view
 * into videoContainer, flips the requested orientation and keeps the callback. onHideCustomView
 * flips the orientation again, notifies the stored callback, empties the container and shows the
 * web view. Console messages are consumed.
 */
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

    FullscreenChromeClient(WebViewBrowseActivity activity)
    {
        super();
        browseActivity = activity;
    }

    @Override
    public final void onHideCustomView()
    {
        // Portrait switches to landscape, and any other orientation switches to portrait.
        if (browseActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            browseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
        {
            browseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The callback is stored by onShowCustomView; this null check covers a hide that comes
        // without an earlier show.
        if (browseActivity.customViewCallback != null)
        {
            browseActivity.customViewCallback.onCustomViewHidden();
        }
        browseActivity.webView.setVisibility(View.VISIBLE);
        browseActivity.videoContainer.removeAllViews();
        browseActivity.videoContainer.setVisibility(View.GONE);
        super.onHideCustomView();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customviewcallback)
    {
        if (browseActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            browseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
        {
            browseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        browseActivity.webView.setVisibility(View.GONE);
        browseActivity.videoContainer.setVisibility(View.VISIBLE);
        browseActivity.videoContainer.addView(view);
        // Kept on the activity so that onHideCustomView can tell the web view the custom view is
        // gone.
        browseActivity.customViewCallback = customviewcallback;
        super.onShowCustomView(view, customviewcallback);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consolemessage)
    {
        // Returning true reports each console message as handled, so none reaches the default
        // handling.
        return true;
    }
}
