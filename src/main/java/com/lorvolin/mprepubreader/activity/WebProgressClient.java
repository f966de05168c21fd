/*
 * Web chrome client from the com.tencent.smtt SDK whose mode picks the host activity. Mode 0
 * drives the progress bar and load-more layout of a BookCategorySubBrowseActivity. Mode 1 only
 * forwards progress. Other modes drive the same two kinds of view on a CommentListWebView. Every
 * console message is reported as handled.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

final class WebProgressClient extends WebChromeClient {
    public final int mode;
    final Activity activity;

    public WebProgressClient(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        int mode = this.mode;
        Activity activity = this.activity;
        switch (mode) {
            case 0:
                // There are three progress bands. At 100 both views hide and the method returns
                // before setProgress and the super call. Above 85 only the load-more layout hides.
                // At 85 or below both are shown. Example: 90 hides load-more and sets the bar to
                // 90, while 40 shows both and sets 40.
                if (newProgress == 100) {
                    BookCategorySubBrowseActivity bookCategorySubBrowseActivity = (BookCategorySubBrowseActivity) activity;
                    bookCategorySubBrowseActivity.progressBar.setVisibility(View.GONE);
                    bookCategorySubBrowseActivity.loadMoreLayout.setVisibility(View.GONE);
                    return;
                } else if (newProgress > 85) {
                    ((BookCategorySubBrowseActivity) activity).loadMoreLayout.setVisibility(View.GONE);
                } else {
                    BookCategorySubBrowseActivity bookCategorySubBrowseActivity = (BookCategorySubBrowseActivity) activity;
                    bookCategorySubBrowseActivity.loadMoreLayout.setVisibility(View.VISIBLE);
                    bookCategorySubBrowseActivity.progressBar.setVisibility(View.VISIBLE);
                }
                ((BookCategorySubBrowseActivity) activity).progressBar.setProgress(newProgress);
                // In this mode the super call runs only for progress below 100.
                super.onProgressChanged(webView, newProgress);
                return;
            case 1:
                super.onProgressChanged(webView, newProgress);
                return;
            default:
                // Same bands as mode 0, with loadMoreView in place of loadMoreLayout, and again
                // 100 returns before setProgress and super.
                if (newProgress == 100) {
                    CommentListWebView commentListWebView = (CommentListWebView) activity;
                    commentListWebView.progressBar.setVisibility(View.GONE);
                    commentListWebView.loadMoreView.setVisibility(View.GONE);
                    return;
                } else if (newProgress > 85) {
                    ((CommentListWebView) activity).loadMoreView.setVisibility(View.GONE);
                } else {
                    CommentListWebView commentListWebView = (CommentListWebView) activity;
                    commentListWebView.loadMoreView.setVisibility(View.VISIBLE);
                    commentListWebView.progressBar.setVisibility(View.VISIBLE);
                }
                ((CommentListWebView) activity).progressBar.setProgress(newProgress);
                super.onProgressChanged(webView, newProgress);
                return;
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }
}
