/*
 * Mirrors web page load progress onto the detail screen's progress bar and loading cover, and
 * keeps page console output from default handling.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

final class BookDetailChromeClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView webview, int newProgress) {
        BookDetailForWebView bookdetailforwebview = host;
        // At 100 both indicators hide. Above 85 only the cover hides while the bar keeps updating.
        // For example, 90 hides the cover and sets the bar to 90, while 40 shows both.
        if (newProgress == 100) {
            bookdetailforwebview.progressBar.setVisibility(View.GONE);
            bookdetailforwebview.webviewLoadView.setVisibility(View.GONE);
        } else {
            if (newProgress > 85)
                bookdetailforwebview.webviewLoadView.setVisibility(View.GONE);
            else {
                bookdetailforwebview.webviewLoadView.setVisibility(View.VISIBLE);
                bookdetailforwebview.progressBar.setVisibility(View.VISIBLE);
            }
            bookdetailforwebview.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(webview, newProgress);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks each console message as handled, so none reach default handling.
        return true;
    }

    final BookDetailForWebView host;
    BookDetailChromeClient(BookDetailForWebView bookdetailforwebview) {
        host = bookdetailforwebview;
    }
}
