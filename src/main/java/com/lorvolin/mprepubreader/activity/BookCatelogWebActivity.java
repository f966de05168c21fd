/*
 * Displays a book catalogue web page in a WebView and lets the page's script call back into the
 * app. onCreate turns on JavaScript and DOM storage, installs the view and progress clients, and
 * exposes a JavaScriptInterface as "bookClassifyController" before loading, so the bridge exists
 * from the first page. The address is chosen by comparing AppEnvironment.serverUrl with two fixed
 * server values, falling back to the development catalogue.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.settings.AppEnvironment;

public class BookCatelogWebActivity extends BaseActivity {

	private WebView webView;
	private String devClassifyUrl = "http://172.16.3.121:80/api/classify";
	private String classifyUrl = "http://catalog.example/api/classify";
	private String mediaClassifyUrl = "https://media.example/api/classify";
	LoadingDialog loadingDialog;
	boolean loadFinished = false;
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookcatelog_web);
		loadingDialog = new LoadingDialog(this, R.style.Dialog_full, getString(R.string.loading));

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 初始化WebView
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocusFromTouch();
		webView.requestFocus();
		webView.setWebViewClient(new BrowseWebViewClient(this, 1));
		webView.setWebChromeClient(new WebProgressClient(this, 1));
		webView.addJavascriptInterface(new JavaScriptInterface(this), "bookClassifyController");
		// Exact string comparison: a server value that differs only by a trailing slash falls
		// through to the development address.
		if (AppEnvironment.serverUrl.equals("https://books.example")) {
			webView.loadUrl(classifyUrl);
		} else if (AppEnvironment.serverUrl.equals("https://media.example")){
			webView.loadUrl(mediaClassifyUrl);
		}else {
			webView.loadUrl(devClassifyUrl);

		}
	}

	private class JavaScriptInterface{
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void didSelectBookWithId(String bookId) {
			BookEntity book = new BookEntity();
			book.bookId = "" + bookId;
			Intent intent = new Intent(BookCatelogWebActivity.this, BookDetailActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
		}

		@JavascriptInterface
		public void goBack(){
			finish();
		}
	}

	// Ends the first load, so later navigations within the page no longer bring the dialog back.
	static void hideLoadingDialog(BookCatelogWebActivity activity) {
		activity.loadFinished = true;
	}

	/**
	 * Back first walks the WebView history; only when nothing is left is the key passed to the
	 * default handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下BACK
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
