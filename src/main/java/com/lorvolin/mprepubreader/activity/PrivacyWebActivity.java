/*
 * Shows the privacy policy page from a fixed web address inside a WebView, under a title bar that
 * uses the privacy string as its title.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class PrivacyWebActivity extends BaseActivity {
	private WebView webView;
	private TitleBarView titleBar;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy);
		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setup(0, 8, 8,
				getString(R.string.privacy_2));
		titleBar.getBackButton().setOnClickListener(
				new MultiActionClickListener(this,
						20));
		webView = (WebView) findViewById(R.id.pricacy_webview);
		// JavaScript is on and images load automatically, so the page renders as it would in a
		// browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.reader.example/privacy_policy.html");
	}

}
