/*
 * Bridges a book-detail web page to native screens: its JavaScript calls these methods with raw
 * strings or JSON text, and the calls start an activity, hand parsed comment data to the owning
 * BookDetailForWebView, or return the current user as JSON. Plain navigations build their Intent
 * from the application context and add FLAG_ACTIVITY_NEW_TASK, which Android requires when
 * starting an activity outside an Activity context. Most page-bound calls first check that the
 * weakly held detail activity still exists, and the reply and comment-writing calls also stop when
 * ActionGuard.checkLogin fails. WebView invokes these methods on a background thread, not the UI
 * thread.
 */
package com.lorvolin.mprepubreader.book;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lorvolin.mprepubreader.activity.AssetListActivity;
import com.lorvolin.mprepubreader.activity.BookCategorySubBrowseActivity;
import com.lorvolin.mprepubreader.activity.CatalogActivity;
import com.lorvolin.mprepubreader.activity.CommentListWebView;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookCommentActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

import java.lang.ref.WeakReference;

import app.pay.packet.ActionGuard;
import app.settings.AppPrefs;


import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailInterface {
    /**
     * Held weakly so the bridge does not keep a finished detail page alive; a null get() means the
     * page is gone.
     */
    WeakReference<BookDetailForWebView> mContext;

    public BookDetailInterface(BookDetailForWebView mContext) {
        if(this.mContext == null){
            this.mContext = new WeakReference<BookDetailForWebView>(mContext);
        }
    }

    // pads the code with trailing zeros up to 21 characters
    private String addZeroForEnd(String isliCode){
        // With 21 or more characters the count is zero or negative, so the loop does not run and
        // the input comes back unchanged; an 18-character code gets three zeros.
        int extra = 21 - isliCode.length();
        String s = "";
        for (int i = 0; i < extra; i++) {
            s = s + "0";
        }
        return isliCode + s;
    }

    /**
     * Forwards the raw argument as book_detail_json to open another detail page.
     */
    @JavascriptInterface
    public void navtive_book_detail(String info){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookDetailForWebView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("book_detail_json", info);

        MPREpubReader.getInstance().startActivity(intent);
    }

    /**
     * Opens the URL in BookCategorySubBrowseActivity, the same launch as navtive_web.
     */
    @JavascriptInterface
    public void navtive_next_page(String info){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookCategorySubBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", info);

        MPREpubReader.getInstance().startActivity(intent);
    }

    @JavascriptInterface
    public void navtive_shop(String id){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), PublishStoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("book_shop_json", id);

        MPREpubReader.getInstance().startActivity(intent);
    }

    /**
     * Turns userId, commentId and userNickName into a ReplyEntity for the page's postReply;
     * missing keys become empty strings through optString, and malformed JSON is only logged.
     */
    @JavascriptInterface
    public void navtive_comment_reply(String json){
        try {
            if(mContext!=null && mContext.get()!=null){
                if(!ActionGuard.checkLogin(mContext.get())){
                    return;
                }

                JSONObject jsonObject = new JSONObject(json);

                String replayUid = jsonObject.optString("userId");
                String commentId = jsonObject.optString("commentId");
                String replyUserName = jsonObject.optString("userNickName");

                BookDetailForWebView.ReplyEntity r = new BookDetailForWebView.ReplyEntity();
                r.replayUid = replayUid;
                r.commentId = commentId;
                r.replyUserName = replyUserName;

                if(mContext.get() instanceof BookDetailForWebView){
                    mContext.get().postReply(r);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the comment's JSON onto a CommentEntity and asks the page to show its reply dialog; no
     * login check is made here.
     */
    @JavascriptInterface
    public void navtive_comment_long_press(String json){
        try {
            if(mContext!=null && mContext.get()!=null){
                JSONObject jsonObject = new JSONObject(json);
                CommentEntity entity = new CommentEntity();
                entity.commentId = jsonObject.optString("commentId");
                entity.commentUserid = jsonObject.optString("userId");
                entity.commentUsername = jsonObject.optString("userNickName");
                entity.commentContent = jsonObject.optString("content");

                if(mContext.get() instanceof BookDetailForWebView){
                    mContext.get().showReplyDialog(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void navtive_comment_report(String json){
    }

    /**
     * Opens the comment editor for goodsId and goodsType with request code 0, so its result goes
     * back to the detail page.
     */
    @JavascriptInterface
    public void navtive_book_comment(String json){
        try {
            if(mContext!=null && mContext.get()!=null){
                if(!ActionGuard.checkLogin(mContext.get())){
                    return;
                }
                JSONObject jsonObject = new JSONObject(json);
                String goodsId = jsonObject.optString("goodsId");
                String goodsType = jsonObject.optString("goodsType");

                Intent intent = new Intent(mContext.get(), BookCommentActivity.class);
                intent.putExtra("goods_id", goodsId);
                intent.putExtra("goods_type", goodsType);

                mContext.get().startActivityForResult(intent, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Intent's component comes from the application context, but the launch goes through the
     * activity, so no new-task flag is set.
     */
    @JavascriptInterface
    public void navtive_book_comment_list(String json){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), CommentListWebView.class);
        intent.putExtra("json", json);

        mContext.get().startActivity(intent);
    }

    @JavascriptInterface
    public void js_write_comment(String json){
        return;
    }

    @JavascriptInterface
    public void js_reply_comment(String json){
        return;
    }

    /**
     * Opens the catalog for goodsId; any parse or launch exception is caught and logged.
     */
    @JavascriptInterface
    public void navtive_book_chapter(String json){
        if(mContext!=null && mContext.get()!=null){
            try {
                JSONObject jsonObject = new JSONObject(json);

                String goodsId = jsonObject.optString("goodsId");

                Intent intent = new Intent(mContext.get(), CatalogActivity.class);
                intent.putExtra("bookId", goodsId + "");
                mContext.get().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalises a resource code to 21 characters and opens the asset list with it as isli_code.
     * Without isliCode, serviceCode (six zeros when empty) is joined with mprCode and padded: an
     * empty serviceCode plus a 9-digit mprCode gives 15 characters, then six trailing zeros; a
     * longer join is kept as is. An isliCode longer than 21 loses its last character and then all
     * hyphens, so a 24-character code with two hyphens before its end becomes 23 and then 21;
     * shorter codes are padded and exactly 21 is kept.
     */
    @JavascriptInterface
    public void navtive_book_resuorce(String json){
        String resuorce = "";
        try {
            String isliCode = "";
            String mprCode = "";
            String serviceCode = "";
            JSONObject jsonObject = new JSONObject(json);
            isliCode = jsonObject.optString("isliCode");
            mprCode = jsonObject.optString("mprCode");
            serviceCode = jsonObject.optString("serviceCode");

            if(TextUtils.isEmpty(isliCode)){
                if(TextUtils.isEmpty(serviceCode)){
                    serviceCode = "000000";
                }
                resuorce = serviceCode + mprCode;
                if(resuorce.length()<21){
                    resuorce = addZeroForEnd(resuorce);
                }
            }else{
                // Hyphens are removed only in this branch; a code of 21 or fewer characters keeps
                // any it has.
                if(isliCode.length()>21){
                    isliCode = isliCode.substring(0, isliCode.length()-1);
                    if(isliCode.contains("-")){
                        isliCode = isliCode.replaceAll("-","");
                    }
                }else if(isliCode.length()<21){
                    isliCode = addZeroForEnd(isliCode);
                }

                resuorce = isliCode;
            }

            // The code is built even if the page is gone; only the launch is skipped.
            if(mContext!=null && mContext.get()!=null){
                Intent intent = new Intent(mContext.get(), AssetListActivity.class);
                intent.putExtra("isli_code", resuorce);
                mContext.get().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user's own profile screen when the JSON userId equals the stored one, otherwise
     * the contact screen with that userId as an extra.
     */
    @JavascriptInterface
    public void navtive_user_home(String json){
        if(mContext!=null && mContext.get()!=null){
            try {
                JSONObject jsonObject = new JSONObject(json);
                String userId = jsonObject.optString("userId");

                Intent intent = null;

                if(userId.equals(AppPrefs.getInstance().getUserId())){
                    intent = new Intent(mContext.get(), UserInfoActivity.class);
                }else{
                    intent = new Intent(mContext.get(), ContactInfoActivity.class);
                    intent.putExtra("userId", userId);
                }
                mContext.get().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @JavascriptInterface
    public void navtive_web(String url){
        Intent intent = new Intent(MPREpubReader.getInstance().getApplicationContext(), BookCategorySubBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);

        MPREpubReader.getInstance().startActivity(intent);
    }

    /**
     * Returns userId, userName and userNickname from AppPrefs as JSON text; if building it throws,
     * the failure is logged and an empty string is returned.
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
