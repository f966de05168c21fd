/*
 * Shows a book's product detail page in a web view, with a native bottom bar of read, buy and
 * add-to-cart buttons for either an e-book or a paper book. onCreate builds the BookEntity from a
 * JSON extra or a serialized entity, derives the page URL, configures the web view, then creates
 * the presenter and asks it to load data. The presenter answers through the BookDetailView
 * methods: showBook sets the buttons and the purchased flag, and the other callbacks report cart,
 * purchase and comment results. Comment changes are pushed into the page through
 * evaluateJavascript calls. For e-books, onResume registers this activity with BookDownloadManager
 * and onPause unregisters it, so the download callbacks update the progress bar and readHistory
 * only while the screen is in front.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.PDFReadActivity;
import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.book.BookDetailInterface;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressWebView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.tencent.smtt.sdk.WebSettings;

import app.download.DownloadManager;
import app.database.DatabaseManager;
import app.settings.AppPrefs;
import app.settings.AppEnvironment;
import app.dialog.ShareDialog;
import app.dialog.CommentOptionsDialog;
import app.audio.FileUtils;
import app.util.ToastUtils;
import viewutil.DisplayUtils;
import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;
import http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailForWebView extends Activity implements View.OnClickListener, DownloadCallback, BookDetailView {
    /**
     * Set by showBook when read_policy is "time_limited" or "day_limited". While true, an unbought
     * priced book's read button shows the free-time label.
     */
    private boolean isTimeLimited;
    ProgressBar progressBar;
    ProgressWebView webView;
    /**
     * Registered in onCreate for "confim.order.success" and "pagerBook_onLinePlay_success", and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver orderReceiver = new BookDetailReceiver(this, 1);
    /**
     * Filled in onCreate from the application instance. Used for the network check and the order
     * intent in onClick.
     */
    private Context context;
    /**
     * Taken from the JSON extra's "url", or built from the gateway URL and the book's id, type and
     * shop id.
     */
    String url;
    /**
     * While false, onKeyDown passes every key to the default handling. When true, the back key
     * first steps back through the web view's history.
     */
    boolean webNavigable = false;
    View webviewLoadView;
    private TextView readButton;
    private TextView buyButton;
    /**
     * True for physical goods ("pbook", or any entity type other than pdf/epub). It selects the
     * bottom bar layout and the buy flow, and it turns off download tracking in onResume and
     * onPause.
     */
    boolean pagerBook = false;
    private View bottomLayout;
    private ImageLoader iconLoader;
    private CommentOptionsDialog replyDialog;
    LinearLayout replyLayout;
    EditText replyEdit;
    /**
     * The comment being answered. The send button reads its commentId and replayUid, and
     * onReplyPosted reads its replyUserName.
     */
    ReplyEntity replyTarget;
    public BookDetailPresenter presenter;
    /**
     * Set by showPurchased and cleared by showBook for unbought books. It decides whether the read
     * button opens directly and whether buying is refused.
     */
    private boolean purchased;
    BookEntity book;
    /**
     * The book list passed to the order screen. onClick clears it and adds only the current book
     * before each order.
     */
    private ArrayList books;
    private TextView addBuyButton;
    BookClubEntity clubEntity;
    TextView shopCartView;
    TextView shellView;
    private ShareDialog shellDialog;
    /**
     * Non-null only between onResume and onPause, and only for e-books.
     */
    private BookDownloadManager readHistoryManager;
    /**
     * Marks that this activity was added as a download callback, so onPause knows it must detach.
     */
    private boolean historyRecorded;
    private ProgressBar downloadProgress;
    /**
     * Snapshot of the book passed to the download manager. The download callbacks update its
     * isDownLoadIng flag.
     */
    private ReadHistoryEntity readHistory;
    boolean pageLoaded;

    /**
     * Runs the checks that guard opening a book: type present, takedown state, then the trial
     * flag. PDFs go through the download manager, which reports back through the DownloadCallback
     * methods. Every other type is handed to the presenter.
     */
    private void openBook() {
        if (this.book == null) {
            return;
        }
        // Despite its name, this variable holds the book type, for example "pdf" or "epub".
        String userId = this.book.bookType;
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.show(R.string.no_book_type, 0);
            return;
        }
        boolean canOpen = true;
        // When takeOffFlag is "1", a purchased book may still open only if offGoodReadable is also
        // "1". For an unpurchased book the toast is shown and opening continues.
        if (!TextUtils.isEmpty(this.book.takeOffFlag) && "1".equals(this.book.takeOffFlag)) {
            if (this.purchased) {
                if (TextUtils.isEmpty(this.book.offGoodReadable) || !"1".equals(this.book.offGoodReadable)) {
                    canOpen = false;
                }
            } else {
                ToastUtils.show(R.string.book_offlag, 0);
            }
        }
        if (!canOpen) {
            ToastUtils.show(R.string.book_offlag, 0);
        } else {
            // A trial book ("1") that is not bought ("0") is stopped here with a toast.
            if (this.book != null && this.book != null && "1".equals(this.book.trialFlag) && "0".equals(this.book.isBuy)) {
                ToastUtils.show(R.string.no_shi_read, 0);
                return;
            }
            // The comparison ignores case, so "PDF" and "pdf" both take the download-manager path.
            if (userId.equalsIgnoreCase("pdf")) {
                if (this.readHistoryManager != null) {
                    this.historyRecorded = true;
                    if (this.readHistory == null) {
                        this.readHistory = new ReadHistoryEntity();
                    }
                    // The same readHistory object is reused across calls, so the download
                    // callbacks flip isDownLoadIng on the object the manager holds.
                    this.readHistory.bookId = this.book.bookId;
                    this.readHistory.bookAuthor = this.book.bookAuthor;
                    this.readHistory.bookDes = this.book.bookDes;
                    this.readHistory.bookImage = this.book.bookImage;
                    this.readHistory.bookPerface = this.book.bookPerface;
                    this.readHistory.bookProductTime = this.book.bookProductTime;
                    this.readHistory.bookName = this.book.bookName;
                    this.readHistory.localBookPath = this.book.localBookPath;
                    this.readHistory.last_read_cfi = this.book.last_read_cfi;
                    this.readHistory.isLocal = this.book.isLocal;
                    this.readHistory.takeOffFlag = this.book.takeOffFlag;
                    // The callback is registered before openBookWithDialog, so that events raised
                    // by opening or downloading reach this activity.
                    this.readHistoryManager.addCallback(this.readHistory.bookId, this);
                    this.readHistoryManager.openBookWithDialog(this.readHistory, this);
                }
            } else {
                this.presenter.showBook(this.clubEntity, this.book);
            }
        }
    }

    /**
     * Switches the bottom bar to the owned state: the read label changes, and buy and add-to-cart
     * are hidden (8 is View.GONE). The null checks let it run even if a button was not bound.
     */
    final void showPurchased() {
        if (this.readButton!=null) {
            this.readButton.setText(getResources().getString(R.string.begin_reads));
        }
        this.purchased = true;
        if (this.buyButton!=null) {
            this.buyButton.setVisibility(8);
        }
        if (this.addBuyButton!=null) {
            this.addBuyButton.setVisibility(8);
        }
    }

    /**
     * Sends a DELETE for the given comment id and the current user. For example, id "42" and user
     * "u1" call apiGatewayUrl + "/pfrs/v1/goods/comment/42/u1". CommentDeleteObserver handles the
     * reply on the main thread.
     */
    public final void deleteComment(String where) {
        // The presenter is captured now, so the observer keeps its own reference after onDestroy
        // clears the field.
        BookDetailPresenter results = this.presenter;
        // The returned instance is discarded; the user id comes from the static getter.
        AppPrefs.getSingleton();
        String userId = AppPrefs.getUserId();

        RetrofitClient.getInstance().getRetrofit().create(PostCommentService.class)
                .delete(AppEnvironment.apiGatewayUrl + "/pfrs/v1/goods/comment/" + where + "/" + userId)//评论id
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程中执行
                .subscribe(new CommentDeleteObserver(results, where));//添加观察者
    }

    /**
     * Posts to the web view's message queue, so ShowReplyRunnable runs on the UI thread whichever
     * thread calls this.
     */
    public final void postReply(BookDetailForWebView.ReplyEntity entity) {
        this.webView.post(new ShowReplyRunnable(this, entity));
    }

    /**
     * The dialog is created once and reused. Each call rebinds it to the new comment before
     * showing it.
     */
    public final void showReplyDialog(CommentEntity comment) {
        if (this.replyDialog == null) {
            this.replyDialog = new CommentOptionsDialog(this);
        }

        this.replyDialog.setComment(comment);
        this.replyDialog.show();
    }

    /**
     * Only events for this book's file id move the bar. Progress is received/total×100, so 512000
     * of 2048000 bytes gives 25, and a total of 0 gives 0. Long.parseLong throws
     * NumberFormatException on non-numeric sizes.
     */
    @Override
    public final void onDownloadStart(DownLoadFileTable.FileEntity info) {
        if (info.fileId.equals(this.book.bookId)) {
            long received = Long.parseLong(info.fileLoadSize);
            long total = Long.parseLong(info.fileSize);
            if (this.downloadProgress != null) {
                this.downloadProgress.setProgress(total > 0 ? (int) (((float) received / total) * 100.0F) : 0);
            }

            this.downloadProgress.setVisibility(View.VISIBLE);
            if (this.readHistory != null) {
                this.readHistory.isDownLoadIng = true;
            }
        }

        // This step runs for any file id. It upserts a read-history row typed "pdf" with the
        // current time and isUpdate 1, and broadcasts "updateDb" when the returned row id is
        // positive.
        if (this.book != null) {
            ReadHistoryEntity book = new ReadHistoryEntity();
            book.bookId = this.book.bookId;
            book.bookType = "pdf";
            book.bookAuthor = this.book.bookAuthor;
            book.bookDes = this.book.bookDes;
            book.bookImage = this.book.bookImage;
            book.bookPerface = this.book.bookPerface;
            book.bookName = this.book.bookName;
            book.last_read_cfi = this.book.last_read_cfi;
            book.isLocal = this.book.isLocal;
            book.takeOffFlag = this.book.takeOffFlag;
            book.isBuy = this.book.isBuy;
            book.bookPrice = this.book.bookPrice;
            // The product-time field is filled with a localized string rather than the book's own
            // value.
            book.bookProductTime = MPREpubReader.getInstance().getString(R.string.just);
            book.updateTime = System.currentTimeMillis();
            book.isUpdate = 1;
            long _id = DatabaseManager.getInstance().getBookDao().upsertEntity(book);
            if (_id > 0L) {
                this.sendBroadcast(new Intent("updateDb"));
            }
        }

    }

    /**
     * INVISIBLE hides the bar but keeps its layout space, so the bottom bar does not shift.
     */
    @Override
    public final void onDownloadPaused(DownLoadFileTable.FileEntity info) {
        if (info.fileId.equals(this.book.bookId)) {
            this.downloadProgress.setVisibility(View.INVISIBLE);
            if (this.readHistory != null) {
                this.readHistory.isDownLoadIng = false;
            }
        }

    }

    @Override
    public final void onDownloadComplete(DownLoadFileTable.FileEntity info) {
        if (info.fileId.equals(this.book.bookId)) {
            this.downloadProgress.setVisibility(View.INVISIBLE);
            if (this.readHistory != null) {
                this.readHistory.isDownLoadIng = false;
            }
        }

    }

    /**
     * On error the bar stays visible at the last reported percentage, computed the same way as in
     * onDownloadStart.
     */
    @Override
    public final void onDownloadError(DownLoadFileTable.FileEntity info) {
        if (info.fileId.equals(this.book.bookId)) {
            this.downloadProgress.setVisibility(View.VISIBLE);
            long received = Long.parseLong(info.fileLoadSize);
            long total = Long.parseLong(info.fileSize);
            if (this.downloadProgress != null) {
                this.downloadProgress.setProgress(total > 0 ? (int) (((float) received / total) * 100.0F) : 0);
            }
        }

    }

    /**
     * Marks the book as bought locally, so later checks on isBuy (for example the trial check in
     * openBook) see "1" without a reload.
     */
    @Override
    public final void onOperationSucceeded() {
        this.showPurchased();
        this.book.isBuy = "1";
    }

    @Override
    public final void onRequestStart(ReadHistoryEntity book) {
    }

    @Override
    public final void onOperationFailed() {
        // The failure message reuses the add-to-cart failure string.
        ToastUtils.show(R.string.add_to_shopcart_fail, Toast.LENGTH_SHORT);
    }

    /**
     * Main render of presenter data. It replaces book and clubEntity with the loaded ones, then
     * sets the buttons from the goods type, the price, isBuy and cart_flag.
     */
    @Override
    public final void showBook(BookClubEntity club) {
        if (club == null) {
            return;
        }
        if (club.book != null) {
            String type = club.book.bookType;
            this.clubEntity = club;
            this.book = club.book;
            this.book.bookType = type;
            // Paper books never show the read button; only the cart button state depends on the
            // data.
            if (this.pagerBook) {
                this.readButton.setVisibility(8);
                // cart_flag "1" greys out and disables the add button with the same style used in
                // onRefreshSuccess.
                if (this.book.cart_flag.equals("1")) {
                    this.addBuyButton.setText(R.string.is_in_shopping_cart);
                    this.addBuyButton.setEnabled(false);
                    this.addBuyButton.setBackgroundColor(Color.parseColor("#eef1f2"));
                } else {
                    this.addBuyButton.setEnabled(true);
                }
            } else {
                // Holds the price string. An empty price or "0" counts as free.
                String version = club.book.bookPrice;
                if (!TextUtils.isEmpty(club.book.read_policy) && ("time_limited".equals(((BookEntity)club.book).read_policy) || "day_limited".equals(((BookEntity)club.book).read_policy))) {
                    this.isTimeLimited = true;
                } else {
                    this.isTimeLimited = false;
                }

                if ("1".equals(club.book.isBuy)) {
                    this.showPurchased();
                } else {
                    this.purchased = false;
                    this.buyButton.setVisibility(0);
                    this.addBuyButton.setVisibility(0);
                    // Example: price "12.5" and unbought shows buy and add-to-cart. Price "0"
                    // hides both and labels the read button to start reading.
                    if (!TextUtils.isEmpty(version) && !"0".equals(version)) {
                        if (this.book.cart_flag.equals("1")) {
                            this.addBuyButton.setText(R.string.is_in_shopping_cart);
                            this.addBuyButton.setEnabled(false);
                            this.addBuyButton.setBackgroundColor(Color.parseColor("#eef1f2"));
                        } else {
                            this.addBuyButton.setEnabled(true);
                        }
                        if (this.isTimeLimited) {
                            this.readButton.setText(this.getResources().getString(R.string.free_time_read));
                        }
                        this.buyButton.setText(this.getResources().getString(R.string.detail_buy));
                    } else {
                        this.readButton.setText(this.getResources().getString(R.string.begin_reads));
                        this.addBuyButton.setVisibility(8);
                        this.buyButton.setVisibility(8);
                    }
                }
            }
        }

        // Reached for any non-null club, even when club.book is null.
        this.bottomLayout.setVisibility(0);
    }

    @Override
    public final void onPaymentFailed(String id) {
    }

    @Override
    public final void showComments(ArrayList comments) {
    }

    /**
     * Asks the page to drop a comment. For id "abc" it runs
     * javascript:js_delete_comment({"commentId":"abc"}), and JSONObject handles the quoting.
     */
    @Override
    public final void onMessageShown(String commentId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("commentId", commentId);
            String jsonStr = jsonObject.toString();
            this.webView.evaluateJavascript("javascript:js_delete_comment(" + jsonStr + ")", new ModeValueCallback(0));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onCommentSucceeded() {
    }

    @Override
    public final void showMessage(int errorCode) {
    }

    @Override
    public final void onNetworkError() {
        ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
    }

    /**
     * Keeps the bar visible and leaves the entity flagged as downloading.
     */
    @Override
    public final void onDownloadCancelled(DownLoadFileTable.FileEntity info) {
        if (info.fileId.equals(this.book.bookId)) {
            this.downloadProgress.setVisibility(View.VISIBLE);
            if (this.readHistory != null) {
                this.readHistory.isDownLoadIng = true;
            }
        }

    }

    /**
     * Matched by a plain file id string instead of a FileEntity.
     */
    @Override
    public final void onFailed(String fileId) {
        if (fileId.equals(this.book.bookId)) {
            this.downloadProgress.setVisibility(View.INVISIBLE);
            if (this.readHistory != null) {
                this.readHistory.isDownLoadIng = false;
            }
        }

    }

    @Override
    public final void onOperationCancelled() {
    }

    /**
     * resultCode 1001 is checked first, so any screen returning it with a "replyEntity" extra
     * takes the comment path. Otherwise a return for request 4145, the code used for the login
     * screen launches, reloads the page data.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1001) {
            ReplyEntity reply = (ReplyEntity) data.getSerializableExtra("replyEntity");
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("goodsId", reply.goodsId);
                jsonObject.put("commentId", reply.id);
                AppPrefs.getSingleton();
                jsonObject.put("userId", AppPrefs.getUserId());

                AppPrefs.getSingleton();
                jsonObject.put("userNickName", AppPrefs.getNickname());

                jsonObject.put("content", reply.content);

                AppPrefs.getSingleton();
                jsonObject.put("userLogo", AppPrefs.getLogoUrl());
                AppPrefs.getSingleton();
                // The level is read as a raw preference and defaults to "1" when missing.
                String jsonStr = AppPrefs.getPrefs().getString("level", "1");

                jsonObject.put("userLevel", jsonStr);
                jsonObject.put("stars", reply.stars);
                jsonStr = jsonObject.toString();
                // The JSON combines the returned comment with the current user's profile, and the
                // page renders it through js_write_comment.
                this.webView.evaluateJavascript("javascript:js_write_comment(" + jsonStr + ")", new ModeValueCallback(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (requestCode == 4145) {
                if (this.presenter!=null)
                presenter.loadData(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // An open reply panel is closed first; only a second back press leaves the screen.
        if (this.replyLayout.getVisibility() == View.VISIBLE) {
            this.onLoadingFinished();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Routes bottom-bar and title-bar clicks. Several branches send a user whose login type or id
     * check matches "3" to LoginActivity with request code 4145, whose return onActivityResult
     * turns into a data reload.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.mast_buy_book:
                AppPrefs.getInstance().getClass();
                String loginType = AppPrefs.getLoginType();
                // Login type "3" goes to login, and "5" goes to BindingPhoneOtherActivity with
                // request code 4369. Only other types reach the buy logic.
                if (loginType.equals("3")) {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                    return;
                }
                if (loginType.equals("5")) {
                    this.startActivityForResult(new Intent(this, BindingPhoneOtherActivity.class), 4369);
                    return;
                }

                // Paper books go to the order screen. An empty stock gives the out-of-stock toast,
                // and an unparseable one leaves tock at 0 with the same toast. For example, stock
                // "3" opens the order with stockSize 3.
                if (this.pagerBook && this.book != null) {
                    int tock = 0;
                    if (!TextUtils.isEmpty(this.book.bookStock)) {
                        try {
                            tock = Integer.valueOf(this.book.bookStock);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (tock <= 0) {
                            ToastUtils.show(R.string.not_stroe, 0);
                        } else if (!DisplayUtils.isNetworkAvailable(this.context)) {
                            ToastUtils.show(R.string.not_notework, 0);
                        } else {
                            Intent intent = new Intent(this.context, RenveTecOrderActivity.class);
                            intent.putExtra("stockSize", Integer.valueOf(this.book.bookStock));
                            intent.putExtra("showEditBook", true);
                            // The list is emptied so the order always carries exactly this book
                            // with amount "1".
                            if (this.books.size() > 0) {
                                this.books.clear();
                            }

                            this.book.bookAmount = "1";
                            this.books.add(this.book);
                            // 268435456 equals Intent.FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(268435456);
                            intent.putExtra("books", this.books);
                            this.startActivity(intent);
                        }
                    } else {
                        ToastUtils.show(R.string.not_stroe, 0);
                    }

                    return;
                }

                // E-books already owned are refused. Otherwise the presenter runs the purchase,
                // and its success comes back through onOperationSucceeded.
                if (this.purchased) {
                    ToastUtils.show(R.string.book_buyed, 0);
                    return;
                }

                this.presenter.purchase(this.book, false);
                break;
            case R.id.titlebar_back:
                this.finish();
                return;
            case R.id.shop_cart:
                if (CommonUtils.isCurrentUserId("3")) {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                    return;
                }

                this.startActivity(new Intent(this, ShoppingCartActivity.class));
                return;
            case R.id.iv_shell:
                if (CommonUtils.isCurrentUserId("3")) {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                    return;
                }

                // The share dialog is created once and rebound to the current book and icon loader
                // on every click.
                if (this.shellDialog == null) {
                    this.shellDialog = new ShareDialog(this);
                }

                this.shellDialog.bind(this.book, this.iconLoader);
                this.shellDialog.show();
                break;
            case R.id.reply_text:
                // replyTarget is dereferenced here, so it must be set before the reply panel's
                // send button can be pressed. The text is trimmed before posting.
                this.presenter.postReply(this.replyEdit.getText().toString().trim(), this.book.bookId, this.replyTarget.commentId, this.replyTarget.replayUid);
                break;
            case R.id.add_buy_shop:
                if (CommonUtils.isCurrentUserId("3")) {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                } else if (this.book.cart_flag.equals("0")) {
                    if (!this.book.bookType.equals("pdf") && !this.book.bookType.equals("epub")) {
                        this.presenter.addToCart(this.book.bookId);
                    } else {
                        this.presenter.addOrder(this.book.bookId);
                    }
                } else {
                    ToastUtils.show(R.string.is_in_shopping_cart, 0);
                }
                break;
            case R.id.reader_book:
                if (this.purchased) {
                    this.openBook();
                } else if (this.book != null) {
                    // Time- or day-limited books open only while in_free_time is not "0"; every
                    // other case opens directly.
                    if (!TextUtils.isEmpty(this.book.read_policy) && ("time_limited".equals(((BookEntity)this.book).read_policy) || "day_limited".equals(((BookEntity)this.book).read_policy))) {
                        if ("0".equals(this.book.in_free_time)) {
                            ToastUtils.show(R.string.no_free_times, 0);
                            return;
                        }

                        this.openBook();
                    } else {
                        this.openBook();
                    }
                } else {
                    this.openBook();
                }
            // reader_book falls through to this branch, which only breaks.
            default:
                break;
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bookdetail_webview_layout);
        this.bottomLayout = this.findViewById(R.id.bottom_layout_view);
        this.addBuyButton = (TextView) this.findViewById(R.id.add_buy_shop);
        this.addBuyButton.setOnClickListener(this);
        this.readButton = (TextView) this.findViewById(R.id.reader_book);
        this.readButton.setOnClickListener(this);
        this.buyButton = (TextView) this.findViewById(R.id.mast_buy_book);
        this.buyButton.setOnClickListener(this);
        this.downloadProgress = (ProgressBar) this.findViewById(R.id.down_load_progress);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.webviewLoadView = this.findViewById(R.id.webview_load);
        this.findViewById(R.id.titlebar_back).setOnClickListener(this);
        this.shopCartView = (TextView) this.findViewById(R.id.shop_cart);
        this.shopCartView.setOnClickListener(this);
        this.shellView = (TextView) this.findViewById(R.id.iv_shell);
        this.shellView.setOnClickListener(this);
        this.webView = (ProgressWebView) this.findViewById(R.id.detail_webview);
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.bottom_view);
        this.replyEdit = (EditText) this.findViewById(R.id.reply_edit);
        this.replyLayout = (LinearLayout) this.findViewById(R.id.reply_layout);
        ((TextView) this.findViewById(R.id.reply_text)).setOnClickListener(this);
        // Two launch forms are supported: a "book_detail_json" string, or a serialized
        // "book_entity".
        String info = this.getIntent().getStringExtra("book_detail_json");
        if (!TextUtils.isEmpty(info)) {
            this.book = new BookEntity();

            try {
                JSONObject json = new JSONObject(info);
                this.url = json.optString("url");
                if (TextUtils.isEmpty(this.url)) {
                    ToastUtils.show(R.string.get_banals, Toast.LENGTH_SHORT);
                    // finish() only schedules the close, so the rest of onCreate still runs after
                    // this toast.
                    this.finish();
                }

                String goodsType = json.optString("goodsType");
                if (TextUtils.isEmpty(goodsType) || "null".equals(goodsType)) {
                    ToastUtils.show(R.string.get_banals, Toast.LENGTH_SHORT);
                    this.finish();
                }
                // Any goodsType other than "pbook" or "ebook" leaves pagerBook at its default of
                // false.
                if ("pbook".equalsIgnoreCase(goodsType)) {
                    this.pagerBook = true;
                } else if ("ebook".equalsIgnoreCase(goodsType)) {
                    this.pagerBook = false;
                }

                this.book.isPagerBook = this.pagerBook;
                json.optString("isliGoodsType");
                this.book.bookId = json.optString("goodsId");
                this.book.bookName = json.optString("goodsName");
                this.book.bookDes = json.optString("goodsDescription");
                this.book.bookImage = json.optString("goodsCover");
                this.book.bookPrice = json.optString("price");
                this.book.publishId = json.optString("shopId");
                this.book.pressImage = json.optString("shopLogo");
                this.book.publisher = json.optString("shopName");
                // getJSONObject throws when "bookInfo" is missing. The catch then leaves author
                // and size unset but keeps the fields already read.
                JSONObject bookInfo = json.getJSONObject("bookInfo");
                this.book.bookAuthor = bookInfo.optString("author");
                this.book.bookSize = bookInfo.optString("size");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.book = (BookEntity) this.getIntent().getSerializableExtra("book_entity");
            if (this.book == null) {
                ToastUtils.show(R.string.get_banals, Toast.LENGTH_SHORT);
                this.finish();
                return;
            }

            if (!TextUtils.isEmpty(this.book.bookId) && !TextUtils.isEmpty(this.book.bookType)) {
                String bookType = this.book.bookType;
                if ("pdf".equalsIgnoreCase(bookType) || "epub".equalsIgnoreCase(bookType)) {
                    this.pagerBook = false;
                } else {
                    this.pagerBook = true;
                }

                this.book.isPagerBook = this.pagerBook;
                String goodsId = this.book.bookId;
                String currentType = this.book.bookType;
                String shopId = this.book.publishId;
                // Example: id "b1", type "epub" and shop "s9" give apiGatewayUrl +
                // "/fm-market/#/details?goodsId=b1&goodsType=ebook&shopId=s9".
                String type = !"pdf".equalsIgnoreCase(currentType) && !"epub".equalsIgnoreCase(currentType) ? "pbook" : "ebook";

                this.url = AppEnvironment.apiGatewayUrl + "/fm-market/#/details?goodsId=" + goodsId + "&goodsType=" + type + "&shopId=" + shopId;
            } else {
                ToastUtils.show(R.string.get_banals, Toast.LENGTH_SHORT);
                this.finish();
            }
        }

        if (this.context == null) {
            // get() is called at once and the field keeps a strong reference to the application
            // object.
            WeakReference weakContext = new WeakReference(MPREpubReader.getInstance());
            this.context = (Context) weakContext.get();
        }

        WebSettings webSetting = this.webView.getSettings();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // The web database and app cache share a "webcache" folder under the app's private "cache"
        // directory.
        String cacheDirPath = MPREpubReader.getInstance().getDir("cache", 0).getPath() + "/webcache";
        webSetting.setDatabasePath(cacheDirPath);
        webSetting.setAppCachePath(cacheDirPath);
        webSetting.setAppCacheEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        // Offline, the page is served from cache when possible instead of failing on the network.
        if (DisplayUtils.isNetworkAvailable(this)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        this.webView.setWebViewClient(new BookDetailWebViewClient(this));
        this.webView.setWebChromeClient(new BookDetailChromeClient(this));
        if (this.iconLoader == null) {
            this.iconLoader = new ImageLoader(this, 0, 0);
            int iconSize = this.getResources().getDimensionPixelSize(R.dimen.icon_content_width);
            this.iconLoader.setImageSize(iconSize, iconSize);
        }

        webView.loadUrl(url);
        // The presenter is created once, and updateArgs brings it up to date with the current book
        // id and goods type.
        if (this.presenter == null) {
            this.presenter = new BookDetailPresenter(this, this, this.book.bookId, this.book.isPagerBook);
        }
        this.presenter.updateArgs(this.book.bookId, this.book.isPagerBook);
        // The page can call native code through the "native_route" and "errorClick" JavaScript
        // objects.
        this.webView.addJavascriptInterface(new BookDetailInterface(this), "native_route");
        this.webView.addJavascriptInterface(new CommentLevelListener(this), "errorClick");
        this.webView.setOnTouchListener(new BookDetailTouchListener(this, 1));
        if (this.books == null) {
            this.books = new ArrayList();
        } else {
            this.books.clear();
        }
        this.presenter.loadData(false);
        // The receiver listens for the two actions that orderReceiver handles until onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("confim.order.success");
        filter.addAction("pagerBook_onLinePlay_success");
        FileUtils.registerReceiver(this, this.orderReceiver, filter);
    }

    @Override
    protected final void onDestroy() {
        // Clearing the presenter first means no further presenter work is started through this
        // field after teardown begins.
        this.presenter = null;
        if (this.webView != null) {
            // The web view is detached from its interface and clients, and stopped, before
            // destroy() releases it.
            this.webView.removeJavascriptInterface("native_route");
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped in a try.
        try {
            if (this.shellDialog != null) {
                this.shellDialog.recycleThumbnail();
            }

            if (this.orderReceiver != null) {
                this.unregisterReceiver(this.orderReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MPREpubReader.getInstance().removeActivity(this);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.webNavigable) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Pairs with onResume: for e-books the callback is detached if it was registered, and the
        // manager reference is dropped.
        if (!this.pagerBook && this.readHistoryManager != null) {
            if (this.historyRecorded) {
                this.readHistoryManager.detachListener(this.readHistoryManager, this.book.bookId);
            }

            this.readHistoryManager = null;
        }

    }

    @Override
    protected final void onResume() {
        super.onResume();
        // For an e-book whose download is already known to DownloadManager, the callback is
        // registered again, so progress keeps updating after returning to the screen.
        if (!this.pagerBook) {
            if (this.readHistoryManager == null) {
                this.readHistoryManager = BookDownloadManager.getInstance();
            }

            if (DownloadManager.getInstance().containsFileId(this.book.bookId)) {
                this.historyRecorded = true;
                this.readHistoryManager.addCallback(this.book.bookId, this);
            }
        }

    }

    /**
     * Builds the reply JSON, with the replied-to user's name taken from replyTarget, and hands it
     * to the page through js_replay_comment.
     */
    @Override
    public final void onReplyPosted(ReplyEntity reply) {
        try {
            JSONObject json = new JSONObject();
            json.put("replayId", reply.id);
            json.put("userId", reply.userId);
            json.put("content", reply.content);
            json.put("commentId", reply.commentId);
            AppPrefs.getSingleton();
            json.put("userNickName", AppPrefs.getNickname());
            json.put("rUserNickName", this.replyTarget.replyUserName);
            String func = json.toString();
            this.webView.evaluateJavascript("javascript:js_replay_comment(" + func + ")", new EmptyValueCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The add-to-cart success path: cart_flag becomes "1" and the button takes the same disabled
     * style that showBook applies.
     */
    @Override
    public final void onRefreshSuccess() {
        ToastUtils.show(R.string.add_to_shopcart_success, Toast.LENGTH_SHORT);
        this.book.cart_flag = "1";
        this.addBuyButton.setText(R.string.is_in_shopping_cart);
        this.addBuyButton.setEnabled(false);
        this.addBuyButton.setBackgroundColor(Color.parseColor("#eef1f2"));
    }

    @Override
    public final void onRequestFailed(ReadHistoryEntity book) {
    }

    @Override
    public final void onDownloadPrepared(ReadHistoryEntity book) {
        this.downloadProgress.setVisibility(View.VISIBLE);
        if (book != null) {
            book.isDownLoadIng = true;
        }

    }

    @Override
    public final void onDownloadResumed(DownLoadFileTable.FileEntity info) {
        // A non-empty fileName for this book shows a finished toast, and a PDF then opens in
        // PDFReadActivity in "STANDARD_MODE". The bar is hidden in every case.
        if (!TextUtils.isEmpty(info.fileName) && info.fileId.equals(this.book.bookId)) {
            ToastUtils.show("《" + info.fileName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));
            if ("pdf".equalsIgnoreCase(this.book.bookType)) {
                Intent intent = new Intent(this, PDFReadActivity.class);
                intent.putExtra("mBookEntity", this.book);
                intent.putExtra("mode", "STANDARD_MODE");
                this.startActivity(intent);
                if (this.readHistory != null) {
                    this.readHistory.isDownLoadIng = false;
                }
            }
        }

        this.downloadProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the reply panel: hides the keyboard, clears the draft and removes the panel from
     * layout.
     */
    @Override
    public final void onLoadingFinished() {
        DisplayUtils.hideKeyboard(this.webView);
        this.replyEdit.setText("");
        this.replyLayout.setVisibility(View.GONE);
    }

    /**
     * Serializable so it can travel as the "replyEntity" Intent extra read in onActivityResult.
     */
    public static class ReplyEntity implements Serializable {
        public String id;
        public String content;
        public String goodsId;
        public String commentId;
        public String userId;
        public String replayUid;
        public String replyUserName;
        public String stars;

        public ReplyEntity() {
        }
    }
}
