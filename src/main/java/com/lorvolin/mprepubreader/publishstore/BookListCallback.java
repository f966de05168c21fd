/*
 * Handles the reply to the book-list request from PublishListLoader.loadBookList and passes the
 * outcome to the loader's current view. A reply accepted by HttpClient2.isSuccess is parsed from
 * its "status" array into PublishBookEntity items and given to onDataLoaded together with the
 * loadMore flag. A rejected reply, a failure or a cancel calls showEmpty instead. Each path reads
 * loader.view afresh and does nothing when it is null.
 */
package com.lorvolin.mprepubreader.publishstore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import contract.PublishStoreView;
import http.HttpClient2;
import http.ResultCallback;

final class BookListCallback implements ResultCallback {
    final PublishListLoader loader;
    /**
     * Passed on unchanged to onDataLoaded, so the view can tell a next-page reply from a refresh.
     */
    final boolean loadMore;

    BookListCallback(PublishListLoader loader, boolean loadMore) {
        this.loader = loader;
        this.loadMore = loadMore;
    }

    @Override
    public final void onSuccess(String response) {
        if (HttpClient2.isSuccess(response)) {
            if (this.loader.view != null) {
                PublishStoreView view = this.loader.view;
                boolean more = this.loadMore;
                ArrayList books = new ArrayList();

                // A parse error ends the loop, but the books read so far are still delivered,
                // which may be an empty list.
                try {
                    JSONObject root = new JSONObject(response);
                    JSONArray array = root.optJSONArray("status");
                    // A reply without a "status" array delivers an empty list through onDataLoaded
                    // rather than calling showEmpty.
                    if (array != null) {

                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject bookObject = array.getJSONObject(i);
                            if (bookObject != null) {
                                PublishBookEntity entity = new PublishBookEntity();
                                entity.bookId = bookObject.optString("id");
                                entity.bookName = bookObject.optString("name");
                                entity.bookImage = bookObject.optString("cover_image_url");
                                entity.bookAuthor = bookObject.optString("author");
                                entity.bookDescribe = bookObject.optString("describe");
                                // optString gives "" for a missing key, so a book without
                                // "book_type" loses the "epub" default.
                                entity.bookType = bookObject.optString("book_type");

                                entity.pushId = bookObject.optString("push_id");
                                books.add(entity);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                view.onDataLoaded(books, more);
            }
        } else {
            PublishStoreView view = this.loader.view;
            if (view != null) {
                view.showEmpty();
            }
        }

    }

    @Override
    public final void onFail(String message) {
        PublishStoreView view = this.loader.view;
        if (view != null) {
            view.showEmpty();
        }
    }

    @Override
    public final void onCancel() {
        PublishStoreView view = this.loader.view;
        if (view != null) {
            view.showEmpty();
        }
    }
}
