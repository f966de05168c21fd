/*
 * Shows a web page from the intent's url extra in a WebView with JavaScript, DOM storage, zoom and
 * file access enabled, plus title-bar buttons handled by WebBrowseClickListener. When the
 * isIsliCode extra is true, it also posts the code extra with the user id, and ActivityCallback
 * mode 27 handles the reply. The JavaScript bridge named native_route opens whatever bookList
 * holds. Back walks the page history before finishing, and destroy hides the view and posts
 * cleanup to the application handler after the zoom controls timeout.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.HttpClient2;

public class WebViewBrowseActivity extends BaseActivity
{
	public static final int defaultFlags;
	WebView webView;
    FrameLayout videoContainer;
    private TextView closeButton;
    TextView titleView;
    private TextView rightTextView;
    NoteMarkEntity noteMark;
    LicenseEntity license;
    /**
     * Not assigned in this class, and the bridge does nothing while it is null.
     */
    List bookList;
    private TextView backButton;
    private String url;

    IX5WebChromeClient.CustomViewCallback customViewCallback;

    // Prefers an epub edition, then a pdf, then a paper book
    public static BookEntity pickPreferredBook(List list){

        // Makes up to three full passes, one per type, so an epub anywhere wins over a pdf earlier
        // in the list, and each pass returns its first match. An empty list, or one with none of
        // the three types, returns null. Example: [pdf A, epub B, pdf C] returns B.
        Iterator<BookEntity> iterator = list.iterator();
        BookEntity bookEntity;
        do{
            if (!iterator.hasNext()){
                iterator = list.iterator();
                do {
                    if (!iterator.hasNext()){
                        iterator = list.iterator();
                        do {
                            if (!iterator.hasNext()){
                                return null;
                            }
                            bookEntity = iterator.next();
                        } while (!bookEntity.bookType.equals("paperbook"));
                        return bookEntity;
                    }
                    bookEntity = iterator.next();
                } while (!bookEntity.bookType.equals("pdf"));
                return bookEntity;
            }
            bookEntity = iterator.next();
        }while (!bookEntity.bookType.equals("epub"));
        return bookEntity;
    }

    public WebViewBrowseActivity()
    {
        customViewCallback = new CustomViewHiddenCallback();
    }

    static {
        defaultFlags = 0;
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_webview);
        backButton = (TextView)this.findViewById(R.id.titlebar_back);
        closeButton = (TextView)this.findViewById(R.id.titlebar_close);
        titleView = (TextView)this.findViewById(R.id.titlebar_title);
        rightTextView = (TextView)this.findViewById(R.id.titlebar_right_text);

        backButton.setOnClickListener(new WebBrowseClickListener(this, 0));
        closeButton.setOnClickListener(new WebBrowseClickListener(this, 1));
        videoContainer = (FrameLayout)findViewById(R.id.videoContainer);
        webView = (WebView)findViewById(R.id.wb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(33554432);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport together with overview mode loads pages zoomed out to fit the screen
        // width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.requestFocusFromTouch();
        webView.requestFocus();
        webView.setWebViewClient(new BrowseWebViewClient(this, 3));
        webView.setWebChromeClient(new FullscreenChromeClient(this));
        // Methods of this object annotated @JavascriptInterface become callable from page script,
        // e.g. native_route.PostBookDetail().
        webView.addJavascriptInterface(new JavaScriptInterface(), "native_route");
          url = getIntent().getStringExtra("url");
        // An empty or missing url loads nothing, which leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // The code lookup runs alongside the page load. Because the post sits inside the try, a
        // JSON error skips the request entirely.
        if (getIntent().getBooleanExtra("isIsliCode", false)){
            String code = getIntent().getStringExtra("code");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
                jsonObject.put("p_version", "1");
                jsonObject.put("prefix_code", code);
                HttpClient2.post(new ActivityCallback(this, 27),
                        (new StringBuilder()).append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty("url.killer.bookreader.goodlist.by.prefixcode")).toString(),
                        jsonObject.toString(),
                        true
                        );
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        // license is read only when a note mark is present, so otherwise it stays null.
        noteMark = (NoteMarkEntity)getIntent().getSerializableExtra("isli");
        if (noteMark != null){
            license = (LicenseEntity)getIntent().getSerializableExtra("license");
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(new WebBrowseClickListener(this, 2));
        }
    }

    @Override
    public final void onDestroy()
    {
        // MultiTaskRunnable mode 9 goes to the application's handler rather than to a view, so it
        // still runs after this activity has finished.
        if (webView != null)
        {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long zoomTimeout;
            zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
            MPREpubReader.getInstance().getHandler().postDelayed(new MultiTaskRunnable(this, 9), zoomTimeout);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            return super.onKeyDown(keyCode, keyevent);
        }
        // Back goes through the page history first and closes the activity only at its start. The
        // key is always reported as handled.
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            finish();

        }
        return true;

    }

    @Override
    public final void onPause()
    {
        webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        webView.onResume();
        super.onResume();
    }

    private class JavaScriptInterface
    {
        /**
         * A single book opens BookDetailActivity from the application context, which requires
         * FLAG_ACTIVITY_NEW_TASK. Several books open BookChooseActivity from this activity, and a
         * null or empty list does nothing.
         */
        @JavascriptInterface
        public void PostBookDetail(){
            if(bookList!=null){
                if(bookList.size()==1){
                    BookEntity book = (BookEntity)bookList.get(0);
                    Intent intent = new Intent(MPREpubReader.getInstance(), BookDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("book",book);
                    startActivity(intent);
                } else if (bookList.size()>1){

                    Intent intent = new Intent(WebViewBrowseActivity.this,  BookChooseActivity.class);
                    // The list travels as a Serializable extra, so its runtime type must be
                    // serializable, as an ArrayList is.
                    intent.putExtra("booklist", (Serializable)bookList);
                    startActivity(intent);

                }
            }
        }
        JavaScriptInterface(){
        }

    }
}
