/*
 * Shows the terms of service in a WebView loaded from a bundled asset page, using the Chinese page
 * for a Chinese locale and the English page otherwise. The title bar's back button gets a
 * MultiActionClickListener with code 26.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.audio.StringUtils2;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class TermOfServiceActivity extends BaseActivity {
    private TitleBarView titleBar;
    private WebView webView;

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_service_terms);
        this.titleBar = findViewById(R.id.title_bar_view);
        this.titleBar.setup(0, View.GONE, View.GONE, this.getString(R.string.sevice_terms));
        this.titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 26));
        this.webView = findViewById(R.id.register_service_term);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        // A plain WebViewClient keeps links opened inside this WebView instead of handing them to
        // an external browser.
        this.webView.setWebViewClient(new WebViewClient());
        // Both pages load from the APK's assets folder, so no network is needed for the text
        // itself.
        if (StringUtils2.isChineseLocale()) {
            this.webView.loadUrl("file:///android_asset/fm_app_terms.html");
        } else {
            this.webView.loadUrl("file:///android_asset/fm_app_terms_en.html");
        }
    }
}
