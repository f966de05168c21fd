/*
 * Exposes a stateless set of JavaScript-callable methods that open native screens from web
 * content. It holds no page reference, so every launch builds its Intent from the application
 * context and adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity
 * outside an Activity context. Arguments are passed through as extras unparsed, except in the
 * comment call, which reads goodsId and goodsType from JSON. navtive_get_user is the one method
 * that returns data to the page.
 */
package com.lorvolin.mprepubreader.book;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lorvolin.mprepubreader.activity.BookCategorySubBrowseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookCommentActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

import app.settings.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {

    /**
     * Forwards the raw argument untouched as book_detail_json.
     */
    @JavascriptInterface
    public void navtive_book_detail(String id){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookDetailForWebView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("book_detail_json", id);

        MPREpubReader.getInstance().startActivity(intent);
    }

    @JavascriptInterface
    public void navtive_next_page(String id){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookCategorySubBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", id);

        MPREpubReader.getInstance().startActivity(intent);
    }

    @JavascriptInterface
    public void navtive_shop(String id){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), PublishStoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("book_shop_json", id);

        MPREpubReader.getInstance().startActivity(intent);
    }

    @JavascriptInterface
    public void navtive_comment_reply(String json){
    }

    @JavascriptInterface
    public void navtive_comment_report(String json){
    }

    /**
     * Unlike the detail-page bridge, this starts the comment editor with no login check and
     * without waiting for a result; malformed JSON is only logged.
     */
    @JavascriptInterface
    public void navtive_book_comment(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String goodsId = jsonObject.optString("goodsId");
            String goodsType = jsonObject.optString("goodsType");

            Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookCommentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("goods_type", goodsType);

            MPREpubReader.getInstance().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void navtive_book_comment_list(String json){
    }

    @JavascriptInterface
    public void js_write_comment(String json){
        return;
    }

    @JavascriptInterface
    public void js_reply_comment(String json){
        return;
    }

    @JavascriptInterface
    public void navtive_user_home(String userId){
    }

    /**
     * Shares the launch path of navtive_next_page; both open the URL in
     * BookCategorySubBrowseActivity.
     */
    @JavascriptInterface
    public void navtive_web(String url){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookCategorySubBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);

        MPREpubReader.getInstance().startActivity(intent);
    }

    /**
     * Returns userId, userName and userNickname from AppPrefs as JSON text, or an empty string if
     * building it throws.
     */
    @JavascriptInterface
    public String navtive_get_user(){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", AppPrefs.getInstance().getUserId());
            jsonObject.put("userName",AppPrefs.getInstance().getUserName());
            jsonObject.put("userNickname",AppPrefs.getInstance().getNickname());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
