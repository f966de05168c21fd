/*
 * When a page finishes loading in the Tencent X5 WebView, closes the HtmlWidget's loading dialog
 * if it exists and is still showing.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

final class HtmlPageClient extends WebViewClient {
	final HtmlWidget widget;

    HtmlPageClient(HtmlWidget widget) {
        this.widget = widget;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		final HtmlWidget widget = this.widget;
		Dialog dialog = widget.loadingDialog;
		if (dialog != null && dialog.isShowing()) {
			widget.loadingDialog.dismiss();
		}
	}
}
