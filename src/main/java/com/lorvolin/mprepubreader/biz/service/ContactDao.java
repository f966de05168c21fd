/*
 * Fetches the publisher recommendation list and turns its JSON reply into RecommendEntity objects.
 * requestRecommendList posts the caller's JSON body and relays the outcome to the caller's
 * Handler. The caller then passes the result string from that message to parseRecommendList. The
 * two methods share no state, so the handler message is the only link between them.
 */
package com.lorvolin.mprepubreader.biz.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.RecommendEntity;

import app.settings.AppEnvironment;
import http.HttpClient2;
import http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of RecommendFragment's publisher recommendations. The answer reaches the handler as
 * what 0 with the request and result strings, -1 on failure and -2 on cancel.
 */
public final class ContactDao {

    /**
     * 获取推荐列表; firstLoad goes on as the background flag, as ReaderRequests passes refresh.
     */
    public static void requestRecommendList(Fragment fragment, boolean firstLoad, final JSONObject request, final Handler handler) {
        // The URL is built from AppEnvironment.serverUrl and the recommend-list key. request and
        // handler are final so the anonymous callback can use them when the reply arrives.
        HttpClient2.post(true, firstLoad, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.recommend.list"), request.toString(), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                // The request is put in the Bundle next to the result, so the handler can see
                // which request body produced the reply.
                CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", result);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFail(String result) {
                Message message = new Message();
                message.what = -1;
                // Only the failure text goes back, under the same "result" key as a success.
                CommonUtils.sendMessageWithData("result", result, message, handler, message);
            }

            @Override
            public void onCancel() {
                Message message = new Message();
                message.what = -2;
                // On cancel the result is the literal "cancel", so the handler finds a result
                // string in every outcome.
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
            }
        });
    }

    /**
     * 解析推荐列表: "status" holds one entry a publisher with its "books". Never null, as the
     * fragment reads the size before it checks return_code.
     */
    public static List<RecommendEntity> parseRecommendList(String result) {
        // The list is created first so that every exit returns it, including an empty reply and a
        // parse error.
        List<RecommendEntity> list = new ArrayList<RecommendEntity>();
        if (TextUtils.isEmpty(result)) return list;
        try {
            // optJSONArray gives null when "status" is missing or is not an array, and the loop's
            // null check then leaves the list empty.
            JSONArray array = new JSONObject(result).optJSONArray("status");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject shop = array.getJSONObject(i);
                RecommendEntity entity = new RecommendEntity();
                entity.owner.ownerId = shop.optString("shop_id");
                entity.owner.ownerName = shop.optString("name");
                entity.owner.ownerImage = shop.optString("logo_url");
                // Follow flag and count fall back to "0" when absent. The other fields use
                // optString without a fallback, so a missing field becomes an empty string.
                entity.owner.followFlag = shop.optString("follow_flag", "0");
                entity.owner.followNumber = shop.optString("follow_number", "0");
                entity.owner.describe = shop.optString("describe");
                JSONArray books = shop.optJSONArray("books");
                for (int j = 0; books != null && j < books.length(); j++) {
                    JSONObject bookObj = books.getJSONObject(j);
                    BookEntity book = new BookEntity();
                    book.bookId = bookObj.optString("goods_id");
                    book.bookName = bookObj.optString("book_name");
                    book.bookImage = bookObj.optString("book_cover");
                    book.bookAuthor = bookObj.optString("book_auth");
                    book.bookType = bookObj.optString("book_type");
                    entity.books.add(book);
                }
                list.add(entity);
            }
        } catch (Exception e) {
            // A JSON error ends parsing at that entry. Publishers already added stay in the list,
            // and the one being read is dropped. For example, if entry 3 is not an object, entries
            // 1 and 2 are returned.
            e.printStackTrace();
        }
        return list;
    }
}
