/*
 * Handles page events for the Tencent WebView on four kinds of screen, picking the behaviour by
 * pageType: 2 drives CommentListWebView, 1 BookCatelogWebActivity, 0
 * BookCategorySubBrowseActivity, and any other value WebViewBrowseActivity. Each callback casts
 * the stored activity to the class of its branch, so the pageType given to the constructor must
 * agree with the activity passed in, or a ClassCastException follows. Page start shows loading
 * views, and page finish hides them and updates titles or empty views. Errors blank the page,
 * every link loads in the same view, and every SSL error cancels the load.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.sdk.WebViewClient;

final class BrowseWebViewClient extends WebViewClient {
    public final int pageType;
    final Activity activity;

    public BrowseWebViewClient(Activity activity, int pageType) {
        this.pageType = pageType;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url){
        switch (pageType){
            case 2:
                super.onPageFinished(view, url);
                ((CommentListWebView) activity).loadMoreView.setVisibility(View.GONE);
                // webBackEnabled decides whether the placeholder defaultView stays visible once
                // loading ends: hidden when true, shown when false.
                if(((CommentListWebView) activity).webBackEnabled){
                    ((CommentListWebView) activity).defaultView.setVisibility(View.GONE);
                }else {
                    ((CommentListWebView) activity).defaultView.setVisibility(View.VISIBLE);
                }
                return;
            case 1:
                super.onPageFinished(view, url);
                // The dialog is hidden through the activity's static helper and then, if the field
                // is set, also dismissed directly.
                BookCatelogWebActivity.hideLoadingDialog((BookCatelogWebActivity) activity);
                if(((BookCatelogWebActivity) activity).loadingDialog != null){
                    ((BookCatelogWebActivity) activity).loadingDialog.dismiss();
                }
                return;
            case 0:
                // After the default handling, message code 2 is queued on titleHandler with a 300
                // ms delay; onPageStarted for this page type had cleared the title bar.
                super.onPageFinished(view, url);
                ((BookCategorySubBrowseActivity) activity).titleHandler.sendEmptyMessageDelayed(2,300);
                ((BookCategorySubBrowseActivity) activity).loadMoreLayout.setVisibility(View.GONE);
                if(((BookCategorySubBrowseActivity) activity).backEnabled){
                    ((BookCategorySubBrowseActivity) activity).emptyView.setVisibility(View.GONE);
                }else {
                    ((BookCategorySubBrowseActivity) activity).emptyView.setVisibility(View.VISIBLE);
                }
                return;
            default:
                super.onPageFinished(view, url);
                // The title is copied only when the page reports a non-empty one, so an untitled
                // page keeps the previous text.
                if(!TextUtils.isEmpty(view.getTitle()))
                    ((WebViewBrowseActivity) activity).titleView.setText(""+view.getTitle());
                // The page script showBuyBotton runs only when bookList is non-null and non-empty
                // and pickPreferredBook returns a book for it; the null and size checks come
                // first, so the helper never receives a missing or empty list.
                if(((WebViewBrowseActivity) activity).bookList != null && ((WebViewBrowseActivity) activity).bookList.size() > 0 && WebViewBrowseActivity.pickPreferredBook(((WebViewBrowseActivity) activity).bookList) != null){
                    ((WebViewBrowseActivity) activity).webView.loadUrl("javascript:showBuyBotton()");
                }
                return;
        }
    }

    @Override
    public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
        switch (pageType){
            case 2:
                super.onPageStarted(view, url, favicon);
                ((CommentListWebView) activity).loadMoreView.setVisibility(View.VISIBLE);
                return;
            case 1:
                super.onPageStarted(view, url, favicon);
                // The dialog appears only while loadFinished is false, so navigations after that
                // flag is set start without it.
                if(((BookCatelogWebActivity) activity).loadingDialog != null && !((BookCatelogWebActivity) activity).loadFinished){
                    ((BookCatelogWebActivity) activity).loadingDialog.show();
                }
                return;
            case 0:
                super.onPageStarted(view, url, favicon);
                ((BookCategorySubBrowseActivity) activity).titleBar.setTitle("");
                ((BookCategorySubBrowseActivity) activity).loadMoreLayout.setVisibility(View.VISIBLE);
                return;
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
        switch (pageType){
            case 2:
                super.onReceivedError(view, errorCode, description, failingUrl);
                ((CommentListWebView) activity).clearReply();
                // Loading empty HTML replaces whatever the failed load displayed with a blank page
                // before the progress bar is hidden.
                view.loadData("","text/html","utf-8");
                ((CommentListWebView) activity).progressBar.setVisibility(View.GONE);
                return;
            case 1:
                BookCatelogWebActivity.hideLoadingDialog((BookCatelogWebActivity) activity);
                if(((BookCatelogWebActivity) activity).loadingDialog != null){
                    ((BookCatelogWebActivity) activity).loadingDialog.dismiss();
                }
                return;
            case 0:
                super.onReceivedError(view, errorCode, description, failingUrl);
                BookCategorySubBrowseActivity.showErrorPage((BookCategorySubBrowseActivity) activity);
                view.loadData("","text/html","utf-8");
                ((BookCategorySubBrowseActivity) activity).progressBar.setVisibility(View.GONE);
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, final String url) {
        // Every branch loads the URL in this same view and returns true, so each link opens inside
        // this view.
        switch (pageType){
            case 2:
                view.loadUrl(url);
                return true;
            case 1:
                view.loadUrl(url);
                return true;
            case 0:
                view.loadUrl(url);
                return true;
            default:
                view.loadUrl(url);
                return true;
        }
    }

    @Override
    public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, SslError error) {
        // Each branch cancels the request, so a page with a certificate error does not load.
        switch (pageType){
            case 2:
                handler.cancel();
                return;
            case 1:
                handler.cancel();
                return;
            case 0:
                handler.cancel();
                return;
            default:
                handler.cancel();
                return;
        }
    }
}
