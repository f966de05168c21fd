/*
 * Drives a book detail screen in two modes chosen by pagerBook: paper book or e-book. loadData
 * sends JSON requests keyed by the user and goods id, handing the network layer weak references to
 * main-looper handlers. handleResponse parses replies by request type (0 for the book, 2 for
 * comments), shows them in the view and caches them in the application's model cache under keys
 * built from goodsId; fallbackToCache reads those keys back when parsing fails. showBook runs
 * checkSaleStatus, then checkReadPermission, then openReader, which either shows a message or
 * starts ReaderActivity. addOrder and addToCart share the requesting flag, and updateArgs changes
 * the goods id and mode used by every later request and cache key.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.widgets.nomal.BuyDialog;

import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import util.DateFormatter;
import viewutil.DisplayUtils;
import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.pay.ShopApi;

import http.HttpClient2;
import http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookDetailPresenter implements ApplicationListener {

    /**
     * Both handlers are bound to the main looper, so messages sent to them are handled on the UI
     * thread.
     */
    Handler bookHandler = new BookDetailHandler(this, Looper.getMainLooper(), 0);
    Handler commentHandler = new BookDetailHandler(this, Looper.getMainLooper(), 1);
    final BookDetailView view;
    private boolean pagerBook;
    private String goodsId;
    Context context;
    /**
     * Set by addOrder and addToCart and reset only through clearRequesting; while it is true, both
     * of those methods do nothing.
     */
    boolean requesting;

    /**
     * The constructor only stores its arguments and sends no request, so nothing loads until
     * loadData is called.
     */
    public BookDetailPresenter(Context context, BookDetailView bookDetailView, String goodsId, boolean isPagerBook) {
        // A third handler is created but never kept
        new BookDetailHandler(this, Looper.getMainLooper(), 2);
        this.context = context;
        this.goodsId = goodsId;
        this.view = bookDetailView;
        this.pagerBook = isPagerBook;
    }

    /**
     * pagerBook selects the paper-book request, which fetches no comments and ignores
     * loadComments.
     */
    public final void loadData(boolean loadComments) {
        if (this.pagerBook) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("p_version", "1");
                jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
                jsonObject.put("goods_id", this.goodsId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The handler is passed through a WeakReference, so the pending request does not by
            // itself keep the handler, or the presenter it wraps, reachable.
            BookClubApi.requestBookDetailPager(jsonObject, new WeakReference<>(bookHandler));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p_version", "1");
            jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
            jsonObject.put("goods_id", this.goodsId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BookClubApi.requestDetailInfo(jsonObject, new WeakReference<>(commentHandler));
        if (loadComments) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("p_version", "1");
                jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
                jsonObject.put("goods_id", this.goodsId);
                // Asks for the first page (index 0) of at most three comments.
                jsonObject.put("page_size", "3");
                jsonObject.put("page_index", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            BookClubApi.requestBookComments(false, jsonObject, new WeakReference<>(commentHandler));
        }
    }

    /**
     * Static so a handler can call it with its presenter. Request type 0 yields a book and type 2
     * a comment list, and any other type is ignored. In paper mode an empty response leaves the
     * entity null, so the cache fallback runs.
     */
    static void handleResponse(BookDetailPresenter bookDetailPresenter, int requestType, String response) {
        BookDetailView bookDetailView = bookDetailPresenter.view;
        if (requestType == 0) {
            BookClubEntity bookClubEntity;
            if (bookDetailPresenter.pagerBook) {
                bookClubEntity = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        bookClubEntity = new BookClubEntity();
                        // getJSONObject throws when "status" is missing, so the catch drops the
                        // entity and the cached book is used instead.
                        JSONObject status = json.getJSONObject("status");
                        if (status != null) {
                            bookClubEntity.book.bookId = status.optString("goods_id");
                            bookClubEntity.book.bookName = status.optString("book_name");
                            bookClubEntity.book.bookDes = status.optString("book_desc");
                            bookClubEntity.book.bookAuthor = status.optString("book_author");
                            bookClubEntity.book.bookImage = status.optString("book_cover_path");
                            String publishTime = status.optString("publish_time");
                            if (!TextUtils.isEmpty(publishTime)) {
                                // An empty publish time is left as it is rather than passed to the
                                // date formatter.
                                publishTime = DateFormatter.formatDate(publishTime);
                            }
                            bookClubEntity.book.bookProductTime = publishTime;
                            bookClubEntity.book.bookStock = status.optString("stock");
                            bookClubEntity.owner.ownerId = status.optString("shop_id");
                            bookClubEntity.owner.ownerName = status.optString("shop_name");
                            bookClubEntity.owner.ownerImage = status.optString("shop_logo");
                            bookClubEntity.book.bookPrice = status.optString("price");
                            // These fields mark the entity as a paper book, whatever the server
                            // sent.
                            bookClubEntity.book.isLocal = "1";
                            bookClubEntity.book.isPagerBook = true;
                            bookClubEntity.book.cart_flag = status.optString("cart_flag");
                            bookClubEntity.book.bookType = "pbook";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bookClubEntity = null;
                    }
                }
            } else {
                bookClubEntity = BookClubApi.parseBookClubItem(response);
            }
            if (bookClubEntity != null) {
                bookDetailView.showBook(bookClubEntity);
            } else {
                bookDetailPresenter.fallbackToCache(requestType);
            }
            // The cache is rewritten only when parsing gave an entity, so a failed reply keeps the
            // earlier cached entry.
            if (bookClubEntity != null) {
                // A fresh list holding only this entity is saved, so loadCachedBook finds it at
                // index 0 under the same key.
                CachedList cachedList = new CachedList("BookDetailActivity_bookmsg" + bookDetailPresenter.goodsId);
                cachedList.addItem(bookClubEntity);
                cachedList.save(MPREpubReader.getInstance().getModelCache());
            }
        } else if (requestType == 2) {
            ArrayList parseCommentList = BookClubApi.parseCommentList(response);
            if (parseCommentList != null) {
                bookDetailView.showComments(parseCommentList);
            } else {
                bookDetailPresenter.fallbackToCache(requestType);
            }
            if (parseCommentList != null) {
                // This key differs from the book key only in its prefix, so the book and comments
                // for one goods id are cached separately.
                CachedList cachedList = new CachedList("BookDetailActivity_commentkey" + bookDetailPresenter.goodsId);
                cachedList.setList(parseCommentList);
                cachedList.save(MPREpubReader.getInstance().getModelCache());
            }
        }
    }

    /**
     * This is the only code shown that sets requesting back to false, which lets addOrder and
     * addToCart run again.
     */
    static void clearRequesting(BookDetailPresenter bookDetailPresenter) {
        bookDetailPresenter.requesting = false;
    }

    /**
     * For a pagerBook a book is loaded from cache whatever requestType is, so a comment failure
     * also falls back to the book.
     */
    final void fallbackToCache(int requestType) {
        if (this.pagerBook) {
            BookClubEntity loadCachedBook = loadCachedBook();
            if (loadCachedBook == null) {
                this.view.onNetworkError();
            } else {
                this.view.showBook(loadCachedBook);
            }
            return;
        }else if (requestType == 0) {
            BookClubEntity loadCachedBookEntity = loadCachedBook();
            if (loadCachedBookEntity == null) {
                this.view.onNetworkError();
            } else {
                this.view.showBook(loadCachedBookEntity);
            }
            return;
        }
        // Reached only in e-book mode. A missing or empty cached list shows a network error, and
        // request types other than 0 and 2 do nothing.
        if (requestType == 2) {
            ArrayList comments = null;
            CachedList cachedList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "BookDetailActivity_commentkey" + this.goodsId, CachedList.class);
            if (!(cachedList == null || cachedList.size() <= 0)) {
                comments = cachedList.getList();
            }
            if (comments == null) {
                this.view.onNetworkError();
            } else {
                this.view.showComments(comments);
            }
        }
    }

    /**
     * Returns null when no list is cached under the key or when the list is empty; otherwise it
     * returns the first item, cast to BookClubEntity.
     */
    private BookClubEntity loadCachedBook() {
        CachedList cachedList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "BookDetailActivity_bookmsg" + this.goodsId, CachedList.class);
        if (cachedList == null || cachedList.size() <= 0) {
            return null;
        }
        return (BookClubEntity) cachedList.getList().get(0);
    }

    public final void purchase(final BookEntity bookEntity, boolean z) {
        // Only a takeOffFlag of exactly "1" blocks the purchase; null, empty or any other value
        // goes on.
        if (TextUtils.isEmpty(bookEntity.takeOffFlag) || !"1".equals(bookEntity.takeOffFlag)) {
            if (z) {
                // The buy request lists the presenter's goodsId as its single element, not
                // bookEntity.bookId.
                String[] strArr = new String[]{this.goodsId};
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("p_version", "1");
                    jSONObject.put("user_id", AppPrefs.getInstance().getUserId());
                    JSONArray jSONArray = new JSONArray();
                    jSONArray.put(strArr[0]);
                    jSONObject.put("goods_id_list", jSONArray);
                    jSONObject.put("terminal_serial", FileUtils.getDeviceSerial());
                    jSONObject.put("platform", "android");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShopApi.getInstance();
                // Buying directly needs no network check here; only the dialog path checks
                // connectivity first.
                ShopApi.buyBook(jSONObject, new ThirdPartyCallback(this, 1));
            } else if (DisplayUtils.isNetworkAvailable(this.context)) {
                new BuyDialog(this.context, bookEntity, false).show();
            } else {
                this.view.showMessage(R.string.not_notework);
            }
        } else {
            this.view.showMessage(R.string.book_offlag);
        }
    }

    /**
     * Prefers the book inside bookClubEntity and uses bookEntity only when that is missing; if
     * both are absent, a no-data message is shown.
     */
    public final void showBook(BookClubEntity bookClubEntity, BookEntity bookEntity) {
        if (bookClubEntity == null || bookClubEntity.book == null) {
            if (bookEntity != null) {
                checkSaleStatus(bookEntity);
            } else {
                this.view.showMessage(R.string.no_datas_confimor);
            }
        } else {
            checkSaleStatus(bookClubEntity.book);
        }
    }

    public final void updateArgs(String goodsId, boolean pagerBook) {
        this.goodsId = goodsId;
        this.pagerBook = pagerBook;
    }

    /**
     * With offGoodReadable "1", a taken-off book can still be read. For example, takeOffFlag "1"
     * with offGoodReadable "0" shows book_offlag, but with offGoodReadable "1" it goes on to the
     * read check.
     */
    private void checkSaleStatus(BookEntity bookEntity) {
        if (TextUtils.isEmpty(bookEntity.offGoodReadable) || !"1".equals(bookEntity.offGoodReadable)) {
            if (TextUtils.isEmpty(bookEntity.takeOffFlag) || !"1".equals(bookEntity.takeOffFlag)) {
                checkReadPermission(bookEntity);
            } else {
                this.view.showMessage(R.string.book_offlag);
            }
        } else {
            checkReadPermission(bookEntity);
        }
    }

    /**
     * Order of checks: a trial book not bought ("1" and "0") is refused. Otherwise, isBuy "1"
     * opens the reader. Any other isBuy opens it unless the read policy is time- or day-limited,
     * which needs in_free_time to be non-null and not "0". For example, isBuy null, read_policy
     * "day_limited" and in_free_time "0" shows no_read_book.
     */
    private void checkReadPermission(BookEntity bookEntity) {
        boolean equals = "1".equals(bookEntity.trialFlag);
        if (equals && "0".equals(bookEntity.isBuy)) {
            this.view.showMessage(R.string.no_shi_read);
        } else if (!"1".equals(bookEntity.isBuy)) {
            if (!TextUtils.isEmpty(bookEntity.read_policy)
                    && ("time_limited".equals(bookEntity.read_policy) || "day_limited".equals(bookEntity.read_policy))) {
                if (bookEntity.in_free_time != null && !bookEntity.in_free_time.equals("0")) {
                    openReader(bookEntity);
                } else {
                    this.view.showMessage(R.string.no_read_book);
                }
            } else {
                openReader(bookEntity);
            }
        } else {
            openReader(bookEntity);
        }
    }

    private void openReader(BookEntity bookEntity) {
        Intent intent = new Intent(this.context, ReaderActivity.class);
        // The stored reading position overrides the entity's own, and only when it is non-empty;
        // the passed entity is changed in place.
        String lastReadCfi = DatabaseManager.getInstance().getBookDao().getLastReadCfi(bookEntity.bookId);
        if (!TextUtils.isEmpty(lastReadCfi)) {
            bookEntity.last_read_cfi = lastReadCfi;
        }
        intent.putExtra("mBookEntity", bookEntity);
        intent.putExtra("fromType", 2);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public final void addOrder(String goodsId) {
        // requesting blocks a second order or cart request until clearRequesting clears it.
        if (!this.requesting) {
            JSONObject params = new JSONObject();
            try {
                params.put("p_version", "1");
                params.put("user_id", AppPrefs.getInstance().getUserId());
                params.put("goods_id", goodsId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set before posting, so a repeat tap before the reply is clearly ignored.
            this.requesting = true;
            HttpClient2.post(new ThirdPartyCallback(this, 0), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.addorder"), params.toString(), true);
        }
    }

    public final void addToCart(String goodsId) {
        if (!this.requesting) {
            JSONObject params = new JSONObject();
            try {
                params.put("p_version", "1");
                params.put("user_id", AppPrefs.getInstance().getUserId());
                params.put("goods_id", goodsId);
                // Adds exactly one copy of the goods each time.
                params.put("goods_num", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.requesting = true;
            ShopApi.addShop(params, new ThirdPartyCallback(this, 2));
        }
    }

    public final void postReply(String content, String goodsId, String commentId, String replayUid) {
        AppPrefs.getInstance();
        String userId = AppPrefs.getUserId();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("goodsId", goodsId);
        hashMap.put("commentId", commentId);
        hashMap.put("userId", userId);
        hashMap.put("content", content);
        // The request runs on the IO scheduler and ReplyObserver receives the result on the main
        // thread. The URL ends with the user id, which is also sent in the body.
        hashMap.put("replayUid", replayUid);
        RetrofitClient.getInstance().getRetrofit().create(PostCommentService.class).post(android.support.mdroid.cache.CacheDirectoryUtils.buildPath(new StringBuilder(), AppEnvironment.apiGatewayUrl, "/pfrs/v1/goods/comment/replay/", userId), hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ReplyObserver(this));
    }
}
