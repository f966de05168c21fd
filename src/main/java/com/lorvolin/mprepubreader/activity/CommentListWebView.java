/*
 * Shows a book's comment list as a web page and lets the user reply to comments or write new ones.
 * onCreate reads a JSON "json" extra for the page url and goods fields, enables JavaScript and
 * exposes CommentViewRef to the page as "native_route". Native results go back into the page by
 * calling its JavaScript functions: js_replay_comment for a reply and js_write_comment for a
 * comment returned by another activity. onDestroy removes the bridge and clients before destroying
 * the web view, and the back key walks the page history first.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppPrefs;

public class CommentListWebView extends Activity {
    View replyLayout;
    LinearLayout loadMoreView;
    String goodsType;
    EditText replyEdit;
    String goodsId;
    WebView webView;
    DefaultView defaultView;
    /**
     * Target of the reply being written. sendReplyToWeb reads its replyUserName rather than the
     * argument's, so this field must be set before that call.
     */
    BookDetailForWebView.ReplyEntity replyEntity;
    private String json;
    private String url;
    private TitleBarView titleBar;

    /**
     * Empties the reply box and hides the whole reply bar, so the next reply starts blank.
     */
    public final void clearReply() {
        this.replyEdit.setText("");
        this.replyLayout.setVisibility(View.GONE);
    }

    public final void sendReplyToWeb(BookDetailForWebView.ReplyEntity objectReply) {
        try {
            // The keys, including the spelling "replayId", are what js_replay_comment reads. The
            // replier's nickname comes from preferences, while the nickname of the person replied
            // to comes from the replyEntity field.
            JSONObject jsonObjReply = new JSONObject();
            jsonObjReply.put("replayId", objectReply.id);
            jsonObjReply.put("userId", objectReply.userId);
            jsonObjReply.put("content", objectReply.content);
            jsonObjReply.put("commentId", objectReply.commentId);
            jsonObjReply.put("userNickName", AppPrefs.getInstance().getNickname());
            jsonObjReply.put("rUserNickName", this.replyEntity.replyUserName);

            // The JSON object's text is pasted in as a JavaScript object literal argument.
            // StringValueCallback receives the script's return value once it finishes
            // asynchronously.
            webView.evaluateJavascript("javascript:js_replay_comment(" + jsonObjReply.toString() + ")", new StringValueCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void postReply(BookDetailForWebView.ReplyEntity objectReply) {
        // Posting to the web view's queue runs ReplyHintRunnable on the UI thread, so this method
        // can be called from a thread that may not touch views.
        webView.post(new ReplyHintRunnable(this, objectReply));
    }


    @Override
    protected final void onActivityResult(int iResultCode, int i, Intent intent) {
        // Only result code 1001 is handled; its intent carries the new comment as the serializable
        // "replyEntity" extra. The comment is rebuilt with the current user's id, nickname, logo
        // and level, then handed to the page.
        if (i == 1001) {
            BookDetailForWebView.ReplyEntity replyEntity2 = (BookDetailForWebView.ReplyEntity) intent.getSerializableExtra("replyEntity");
            JSONObject jsonObjComment = new JSONObject();
            try {
                jsonObjComment.put("goodsId", replyEntity2.goodsId);
                jsonObjComment.put("commentId", replyEntity2.id);
                jsonObjComment.put("userId", AppPrefs.getInstance().getUserId());
                jsonObjComment.put("userNickName", AppPrefs.getInstance().getNickname());
                jsonObjComment.put("content", replyEntity2.content);
                jsonObjComment.put("userLogo", AppPrefs.getInstance().getLogoUrl());
                // Falls back to level "1" when no level has been stored.
                jsonObjComment.put("userLevel", AppPrefs.getInstance().getPrefs().getString("level", "1"));
                jsonObjComment.put("stars", replyEntity2.stars);

                webView.evaluateJavascript("javascript:js_write_comment(" + jsonObjComment.toString() + ")", new StringValueCallback());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(iResultCode, i, intent);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sub_webview);
        this.progressBar = findViewById(R.id.progress_bar);
        this.defaultView = findViewById(R.id.recent_defualt_view);
        // The hint inside the default view starts hidden.
        this.defaultView.hintView.setVisibility(View.GONE);
        this.loadMoreView = findViewById(R.id.load_more_view);
        this.titleBar = findViewById(R.id.title_bar_view);
        this.titleBar.setup(View.VISIBLE, View.GONE, View.VISIBLE, getString(R.string.book_detail_comments));
        // The number passed with this activity selects the listener's behaviour: 0 for the back
        // button and 1 for the right-hand "comment" text.
        this.titleBar.getBackButton().setOnClickListener(new CommentListClickListener(this,0));
        this.titleBar.getRightText().setText(R.string.detail_menu_comment);
        this.titleBar.getRightText().setOnClickListener(new CommentListClickListener(this,1));
        this.replyEdit = findViewById(R.id.reply_edit);
        this.replyLayout = findViewById(R.id.reply_layout);
        ((TextView) findViewById(R.id.reply_text)).setOnClickListener(new ReplyClickListener(this));
        this.webView = findViewById(R.id.wb);
        // JavaScript must be on for both evaluateJavascript calls and the native_route bridge. DOM
        // storage lets the page keep local storage.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.requestFocusFromTouch();
        this.webView.requestFocus();
        this.webView.setWebViewClient(new BrowseWebViewClient(this, 2));
        this.webView.setWebChromeClient(new WebProgressClient(this,2));
        this.webView.addJavascriptInterface(new CommentViewRef(this), "native_route");
        this.json = getIntent().getStringExtra("json");
        // finish() only schedules the close, so the method keeps running. url stays null here,
        // which makes the load below skip.
        if (TextUtils.isEmpty(this.json)) {
            finish();
        } else {
            try {
                JSONObject jsonObjRet = new JSONObject(this.json);
                this.url = jsonObjRet.optString("url");
                this.goodsId = jsonObjRet.optString("goodsId");
                this.goodsType = jsonObjRet.optString("goodsType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(this.url);
        }
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: drop the bridge and clients so no callbacks reach this
        // activity, stop loading, then destroy. The null check covers an activity that never
        // reached setContentView.
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.removeJavascriptInterface("native_route");
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }


    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // When web back is enabled and the page has history, the back key goes back one page and
        // is consumed. Otherwise it falls through to normal activity handling, which closes the
        // screen.
        if (!webBackEnabled) {
            return super.onKeyDown(i, keyEvent);
        } else if (i == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(i, keyEvent);
        }
    }

    /**
     * Starts true, so back navigation inside the page is on by default.
     */
    boolean webBackEnabled = true;
    ProgressBar progressBar;
}
