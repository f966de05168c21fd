/*
 * Displays a web page in an SDK WebView and lets that page call back into the app through a bridge
 * named "native_route". The page can open a book detail screen, a shop screen or another instance
 * of this screen, and it can set the title. The intent's "url" extra is a JSON string, and its
 * "url" field is the page that gets loaded. Title changes cross from the bridge to the UI through
 * titleHandler, which holds the activity by weak reference. onDestroy detaches the bridge and both
 * clients and clears pending messages before destroying the WebView.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BookCategorySubBrowseActivity extends Activity {
    /**
     * Created lazily in onCreate on top of activityRef. It receives the title messages that
     * setTitleName posts.
     */
    ActivityMessageHandler titleHandler;
    private String url;
    TitleBarView titleBar;
    DefaultView emptyView;
    WebView webView;
    private WeakReference activityRef;
    ProgressBar progressBar;
    LinearLayout loadMoreLayout;
    /**
     * Starts true and is cleared only by showErrorPage. While false, back skips the WebView
     * history.
     */
    boolean backEnabled = true;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.emptyView = (DefaultView) findViewById(R.id.recent_defualt_view);
        // The empty view's action text stays hidden for this screen.
        this.emptyView.actionText.setVisibility(View.GONE);
        this.loadMoreLayout = (LinearLayout) findViewById(R.id.load_more_view);
        this.titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
        // Both the title-bar back button and the system back key are wired separately, through
        // this listener and through onKeyDown.
        this.titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 6));
        this.webView = (WebView) findViewById(R.id.wb);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.requestFocusFromTouch();
        this.webView.requestFocus();
        this.webView.setWebViewClient(new BrowseWebViewClient(this, 0));
        this.webView.setWebChromeClient(new WebProgressClient(this, 0));
        // Pages reach the bridge methods under the name "native_route". onDestroy removes the
        // bridge by the same name.
        this.webView.addJavascriptInterface(new JavaScriptInterface(), "native_route");
        String data = getIntent().getStringExtra("url");
        // finish() does not end onCreate. The code below still runs, url stays null, and nothing
        // is loaded.
        if (TextUtils.isEmpty(data)) {
            finish();
        } else {
            try {
                JSONObject json = new JSONObject(data);
                // Both invalid JSON and a missing "url" field leave the page unloaded. optString
                // turns a missing field into an empty string, which the check below skips.
                this.url = json.optString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(this.url);
        }
        if (this.activityRef == null) {
            this.activityRef = new WeakReference(this);
        }
        if (this.titleHandler == null) {
            this.titleHandler = new ActivityMessageHandler(this.activityRef);
        }
        MPREpubReader.getInstance().addActivity(this);
    }

    /**
     * Bridge methods callable from page JavaScript. The navigation methods start activities from
     * the application context, so they do not depend on this activity instance.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void navtive_book_detail(String detailurl) {
            Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookDetailForWebView.class);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            // The same flag is used in the other two navigation methods.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("book_detail_json", detailurl);
            MPREpubReader.getInstance().startActivity(intent);
        }

        @JavascriptInterface
        public void navtive_shop(String urlJson) {
            Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), PublishStoreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("book_shop_json", urlJson);
            MPREpubReader.getInstance().startActivity(intent);
        }

        @JavascriptInterface
        public void navtive_next_page(String nexturl) {
            Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookCategorySubBrowseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The new instance parses this extra as JSON in onCreate, so the page must pass an
            // object with a "url" field, not a bare address.
            intent.putExtra("url", nexturl);
            MPREpubReader.getInstance().startActivity(intent);
        }

        @JavascriptInterface
        public void setTitleName(String name) {
            if (!TextUtils.isEmpty(name)) {
                // An empty name is ignored. Otherwise the name goes to titleHandler as message 1,
                // and the title bar is updated from there instead of from the bridge call.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = name;
                BookCategorySubBrowseActivity.this.titleHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // Detaching the bridge and both clients before destroy() keeps the WebView from
            // calling back into this activity while it is torn down.
            this.webView.removeJavascriptInterface("native_route");
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        if (this.titleHandler != null) {
            // Drops any title message still queued, so none is handled after the activity is gone.
            this.titleHandler.removeCallbacksAndMessages(null);
            this.titleHandler = null;
        }
        if (this.activityRef != null) {
            this.activityRef = null;
        }
    }

    // After a failed load the empty view stays up and back leaves the screen instead of walking
    // the history of the failed page.
    static void showErrorPage(BookCategorySubBrowseActivity activity) {
        activity.backEnabled = false;
        // 0 is View.VISIBLE.
        activity.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.backEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        // The back key steps back through the WebView history before it leaves
        // the activity, unless backEnabled is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
