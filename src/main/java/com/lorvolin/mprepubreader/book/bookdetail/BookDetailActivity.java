/*
 * Shows one book's detail page and turns taps on it into reading, buying, free claiming, sharing
 * and commenting actions. onCreate binds every view, then loadIntentData takes the book passed in
 * the intent, and setupViews prepares the comment list, the image loader and the presenter before
 * asking it to load data. The view callbacks showBook and showComments then fill the page, and
 * they set the shared flags bought, pagerBook, pdfBook and freeTimeLimited that the click handlers
 * check later. Download progress for PDF books arrives through the DownloadCallback methods, but
 * only while the activity is subscribed; onResume subscribes and onPause detaches.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.BooKCommentListActivity;
import com.lorvolin.mprepubreader.activity.CatalogActivity;
import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;
import com.lorvolin.mprepubreader.adapter.ActionCommentAdapter;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lorvolin.mprepubreader.widgets.nomal.CircleProgressBar;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.ListViewForScrollView;

import app.database.DatabaseManager;
import app.dialog.CommentOptionsDialog;
import app.dialog.ReplySelectListener;
import app.dialog.ShareDialog;
import viewutil.DisplayUtils;
import app.download.DownloadManager;
import app.audio.FileUtils;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import app.pay.packet.StatusBarUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情页
 */
public class BookDetailActivity extends Activity implements BookDetailView, View.OnClickListener, DownloadCallback, ReplySelectListener {
    /**
     * Registered in onCreate for the order-success and online-play actions and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver updateReceiver = new BookDetailReceiver(this, 0);
    /**
     * Copied from the intent's book; used for the presenter, comment posting, comment screen
     * extras and download callback registration.
     */
    public String bookId;
    public TextView shellImage;
    public BookDetailPresenter presenter;
    LinearLayout commentInputLayout;
    TextView freeGetText;
    TextView buyButtonText;
    TextView readButtonText;
    /**
     * Starts as the book from the intent and is replaced by the loaded club's book in showBook.
     */
    BookEntity book;
    /**
     * The same list object is handed to commentAdapter, so it is cleared and refilled in place
     * rather than reassigned; a new list would leave the adapter showing stale rows.
     */
    ArrayList comments;
    CommentOptionsDialog commentOptionsDialog;
    /**
     * True for paper books; switches the page to the price, stock and order layout and hides the
     * reading, catalog and comment controls.
     */
    boolean pagerBook;
    /**
     * Set when the server reports isBuy "1" or after a successful purchase; decides whether the
     * read, free-get and buy taps act or only show a toast.
     */
    boolean bought = false;
    View freeGetView;
    private ListViewForScrollView commentListView;
    private EditText commentEdit;
    private TextView commentCountText;
    private TextView stockText;
    private TextView priceText;
    private TextView bookNameText;
    private ImageView coverImage;
    private TextView authorText;
    private View priceLayout;
    private View descriptionMoreView;
    private TextView descriptionText;
    private TextView ownerNameText;
    private CircleImageView ownerImage;
    private ImageView backgroundImage;
    private BookClubEntity bookClub;
    private View bottomLineView;
    private View addCommentView;
    private View catalogView;
    private View footView;
    private TextView loadTimeText;
    private View readBookView;
    private View stockView;
    private ImageView pdfTypeImage;
    private View bottomView;
    private View pagerBookIconView;
    private View pdfTextView;
    private View buyBookView;
    private View freeTimeView;
    private TextView freeTimeText;
    private View bookLayout;
    private View progressLayout;
    private ProgressBar loadingProgress;
    private PullToRefreshScrollView refreshScrollView;
    private View onlineView;
    private CircleProgressBar downloadProgress;
    private boolean pdfBook = false;
    private DefaultView defaultView;
    private View typeFreeView;
    private TextView freeTimesText;
    private View shopCartView;
    private View linesView;
    private View noCommentView;
    private View pdfLineView;
    private View bookMessageView;
    private ImageView readBookImage;
    private ImageLoader imageLoader;
    /**
     * 1 means the description is collapsed to three lines, 2 means it is fully expanded; onClick
     * flips between the two.
     */
    private int descriptionState = 1;
    /**
     * -1 means the input posts a new comment; any other value is an index into comments naming the
     * comment being replied to.
     */
    private int replyIndex = -1;
    /**
     * Set by showBook when read_policy is time_limited or day_limited; keeps the free-get view
     * hidden for unpriced books in that window.
     */
    private boolean freeTimeLimited;
    /**
     * Holds at most the current book when a paper-book order is started, and is passed whole as
     * the "books" extra.
     */
    private ArrayList cartBooks;
    /**
     * Obtained in onResume and dropped in onPause, so PDF books can be opened from openBook only
     * while the activity is resumed.
     */
    private BookDownloadManager readHistoryManager;
    private ReadHistoryEntity readHistory;
    /**
     * True once this activity has added itself as a download callback; onPause detaches only in
     * that case.
     */
    private boolean historyRecorded;
    private ShareDialog shellDialog;
    private View downOrReadView;
    private TextView freeIconImage;
    private LinearLayout commentFootLayout;
    private Context appContext;
    /**
     * The club last passed to loadCover; the share tap uses its book image when the current book
     * has none.
     */
    private BookClubEntity clubSnapshot;
    private ActionCommentAdapter commentAdapter;

    /**
     * 开始阅读
     */
    private void openBook() {
        // Does nothing until a book is present; a missing bookType only shows a toast.
        if (book != null) {
            String bookType = book.bookType;
            if (TextUtils.isEmpty(bookType)) {
                ToastUtils.show(R.string.no_book_type, 0);
            } else {
                boolean canBeRead = true;

                // Taken-off books: a bought one stays readable only when offGoodReadable is "1".
                // An unbought one gets the toast here but leaves canBeRead true, so the trial
                // check below still runs.
                if (!TextUtils.isEmpty(book.takeOffFlag) && "1".equals(book.takeOffFlag)) {
                    if (bought) {
                        if (!TextUtils.isEmpty(book.offGoodReadable) && "1".equals(book.offGoodReadable)) {
                            //do nothing,permit to reading
                        } else {
                            canBeRead = false;
                        }
                    } else {
                        ToastUtils.show(R.string.book_offlag, 0);
                    }
                }

                if (!canBeRead) {
                    ToastUtils.show(R.string.book_offlag, 0);
                } else if (book != null && book != null && "1".equals(book.trialFlag) && "0".equals(book.isBuy)) {
                    ToastUtils.show(R.string.no_shi_read, 0);
                } else {
                    // Non-PDF types are handed to the presenter with the loaded club, which is
                    // still null when the read tap arrives before loading completes.
                    if (!bookType.equalsIgnoreCase("pdf")) {
                        presenter.showBook(bookClub, book);
                    } else if (readHistoryManager != null) {
                        // Marks the subscription so onPause will detach this activity from the
                        // manager.
                        historyRecorded = true;
                        // The history entity is reused across taps and overwritten field by field
                        // from the current book.
                        if (readHistory == null) {
                            readHistory = new ReadHistoryEntity();
                        }
                        readHistory.bookId = book.bookId;
                        readHistory.bookAuthor = book.bookAuthor;
                        readHistory.bookDes = book.bookDes;
                        readHistory.bookImage = book.bookImage;
                        readHistory.bookPerface = book.bookPerface;
                        readHistory.bookProductTime = book.bookProductTime;
                        readHistory.bookName = book.bookName;
                        readHistory.localBookPath = book.localBookPath;
                        readHistory.last_read_cfi = book.last_read_cfi;
                        readHistory.isLocal = book.isLocal;
                        readHistory.takeOffFlag = book.takeOffFlag;
                        // The callback is added before openReadable so that progress and failure
                        // events for this book id reach this activity.
                        readHistoryManager.addCallback(readHistory.bookId, this);
                        readHistoryManager.openReadable(readHistory);
                    }
                }
            }
        }
    }

    /**
     * Reads the Serializable "book" extra and closes the screen when it is missing or when there
     * are no extras at all.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                book = (BookEntity) data.getSerializable("book");
                if (book == null) {
                    ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
                    finish();
                    return;
                }
                bookId = book.bookId;
                pagerBook = book.isPagerBook;
                // The type decides the mode: "pdf" forces pdfBook on and pagerBook off, and
                // "paperbook" forces the reverse. Any other non-empty type keeps isPagerBook and
                // leaves pdfBook as it was. These checks trim the type and are case-sensitive,
                // while showBook compares "pdf" ignoring case.
                if (TextUtils.isEmpty(book.bookType)) {
                    pdfBook = false;
                } else if ("pdf".equals(book.bookType.trim())) {
                    pdfBook = true;
                    pagerBook = false;
                } else if ("paperbook".equals(book.bookType.trim())) {
                    pagerBook = true;
                    pdfBook = false;
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Runs from onCreate and again from onNewIntent, so it resets the shared lists and reuses the
     * existing loader, presenter and dialog instead of building new ones.
     */
    private void setupViews() {
        if (comments == null) {
            comments = new ArrayList();
        } else {
            comments.clear();
        }
        if (cartBooks == null) {
            cartBooks = new ArrayList();
        } else {
            cartBooks.clear();
        }
        commentAdapter = new ActionCommentAdapter(this, comments, 1);
        // The footer is added before setAdapter because some platform versions reject footers
        // added after an adapter is set.
        commentListView.addFooterView(commentFootLayout);
        commentListView.setAdapter(commentAdapter);

        // Cover sizing happens only once: the width is a quarter of the shorter screen side and
        // the height is 1.5 times that. For example, 1080 by 1920 gives 270 by 405 pixels.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(appContext, 0, 0);
            int maxBookWidth = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()),
                    DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
            int maxBookHeight = maxBookWidth * 3 / 2;
            FrameLayout.LayoutParams viewPager = new FrameLayout.LayoutParams(maxBookWidth, maxBookHeight);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(maxBookWidth, maxBookHeight);
            int contentImgWidthHeight = getResources().getDimensionPixelSize(R.dimen.icon_content_width);
            // Decoded images are sized from a dimension resource, separately from the cover view's
            // layout size.
            imageLoader.setImageSize(contentImgWidthHeight, contentImgWidthHeight);
            coverImage.setLayoutParams(viewPager);
            backgroundImage.setLayoutParams(viewPager);
            bookLayout.setLayoutParams(layoutParams);
        }
        // The first call creates the presenter with this activity as both context and view; later
        // calls only update the book id and paper flag, and both paths then reload.
        if (presenter == null) {
            presenter = new BookDetailPresenter(this, this, bookId, pagerBook);
        } else {
            presenter.updateArgs(bookId, pagerBook);
        }
        presenter.loadData(true);
        if (commentOptionsDialog == null) {
            commentOptionsDialog = new CommentOptionsDialog(this);
        }
        // Reassigned on every setup so a reply chosen in the options dialog comes back through
        // onReplySelected.
        commentOptionsDialog.listener = this;
    }

    /**
     * Hides the keyboard while the input layout is still attached and visible, then hides the
     * layout; many taps call this first and return, so a tap while typing only closes the input.
     */
    final void hideCommentInput() {
        DisplayUtils.hideKeyboard(commentInputLayout);
        commentInputLayout.setVisibility(View.GONE);
    }

    private void updateDownloadProgress(FileEntity entity) {
        // Both sizes arrive as strings and are parsed with Long.parseLong, which throws on null or
        // non-numeric text.
        long currentLoadSize = Long.parseLong(entity.fileLoadSize);
        long fileTotalSize = Long.parseLong(entity.fileSize);
        if (downloadProgress != null) {
            // The float division keeps fractions before scaling, so 512 of 2048 bytes gives 0.25 *
            // 100 = 25. Long division would give 0 until the download completes. A fileSize of "0"
            // shows 0 rather than dividing by it.
            downloadProgress.setProgress(fileTotalSize > 0 ? (int) ((currentLoadSize / (float) fileTotalSize) * 100) : 0, 0);
        }
    }

    /**
     * Prefers the current book's image and falls back to the club's book image; with both empty
     * the cover keeps whatever it showed before.
     */
    private void loadCover(BookClubEntity result) {
        clubSnapshot = result;
        if (!TextUtils.isEmpty(book.bookImage)) {
            imageLoader.displayImage(DisplayUtils.getImageUrl(book.bookImage), coverImage, null);
        } else if (!TextUtils.isEmpty(clubSnapshot.book.bookImage)) {
            imageLoader.displayImage(DisplayUtils.getImageUrl(result.book.bookImage), coverImage, null);
        }
    }

    /**
     * With an index, the hint becomes the reply label plus that comment's user name; with -1 the
     * hint is cleared. Either way the input gets focus, the keyboard opens and the input layout is
     * shown.
     */
    public final void replyTo(int idx) {
        replyIndex = idx;
        if (idx > -1) {
            commentEdit.setHint(getResources().getString(R.string.replay) + ":" + ((CommentEntity) comments.get(replyIndex)).commentUsername);
        } else {
            commentEdit.setHint("");
        }
        commentEdit.requestFocus();
        DisplayUtils.showKeyboard();
        commentInputLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDownloadStart(FileEntity entity) {
        // Only events for this page's book move the progress ring; the spinner gives way to the
        // ring once bytes are flowing.
        if (entity.fileId.equals(book.bookId)) {
            updateDownloadProgress(entity);
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            loadingProgress.setVisibility(View.GONE);
        }
        // Whenever a book is loaded, the start of a download also upserts a pdf-typed shelf entry
        // stamped with the current time and isUpdate 1, using the "just" string as its product
        // time.
        if (book != null) {
            ReadHistoryEntity readEntity = new ReadHistoryEntity();
            readEntity.bookId = book.bookId;
            readEntity.bookType = "pdf";
            readEntity.bookAuthor = book.bookAuthor;
            readEntity.bookDes = book.bookDes;
            readEntity.bookImage = book.bookImage;
            readEntity.bookPerface = book.bookPerface;
            readEntity.bookName = book.bookName;
            readEntity.last_read_cfi = book.last_read_cfi;
            readEntity.isLocal = book.isLocal;
            readEntity.takeOffFlag = book.takeOffFlag;
            readEntity.isBuy = book.isBuy;
            readEntity.bookPrice = book.bookPrice;
            readEntity.bookProductTime = MPREpubReader.getInstance().getString(R.string.just);
            readEntity.updateTime = System.currentTimeMillis();
            readEntity.isUpdate = 1;
            long saveStatus = DatabaseManager.getInstance().getBookDao().upsertEntity(readEntity);
            // The "updateDb" broadcast goes out only when the upsert returns a positive result, so
            // listeners refresh only after a row was written.
            if (saveStatus > 0L) {
                sendBroadcast(new Intent("updateDb"));
            }
        }
    }

    @Override
    public final void onDownloadPaused(FileEntity entity) {
        // A pause hides the ring for this book; the spinner is hidden for any file.
        if (entity.fileId.equals(book.bookId) && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onDownloadComplete(FileEntity entity) {
        // Same handling as a pause: the ring is hidden for this book and the spinner for any file.
        if (entity.fileId.equals(book.bookId) && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onDownloadError(FileEntity entity) {
        // An error shows the ring again with the last reported byte counts instead of hiding it.
        if (entity.fileId.equals(book.bookId)) {
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            updateDownloadProgress(entity);
        }
    }

    @Override
    public final void onOperationSucceeded() {
        // Marks the book as owned at once. PDF books only get a toast. Other books are put on the
        // reader's shelf by uploading a progress record with progress "0" and cfi "0"; the
        // presenter and the shelf entity go to the upload callback.
        buyButtonText.setText(getResources().getString(R.string.buy_prices));
        bought = true;
        if (book != null && "pdf".equalsIgnoreCase(book.bookType)) {
            ToastUtils.show(R.string.add_book, Toast.LENGTH_SHORT);
        } else {
            BookDetailPresenter shelfPresenter = presenter;
            ReadHistoryEntity shelfEntity = new ReadHistoryEntity();
            shelfEntity.bookId = book.bookId;
            shelfEntity.bookName = book.bookName;
            shelfEntity.bookImage = book.bookImage;
            shelfEntity.isLocal = "1";
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", AppPrefs.getInstance().getUserId());
                object.put("p_version", "1");
                object.put("goods_id", shelfEntity.bookId);
                object.put("read_progress", "0");
                object.put("cfi", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NoteJsonParser.requestUpload(object, new ReadHistoryUpdateCallback(shelfPresenter, shelfEntity));
            ToastUtils.show(R.string.add_bookshel, Toast.LENGTH_SHORT);
        }
        // The read button switches to the begin-reading text in both branches.
        readButtonText.setText(getString(R.string.begin_reads));
        // The free-get label and icon change only when the free-get view is visible, which is the
        // case for free books.
        if (freeGetText.getVisibility() == View.VISIBLE) {
            freeGetText.setText(getResources().getString(R.string.free_success));
            freeGetText.setTextColor(getResources().getColor(R.color.free_success));
            freeIconImage.setBackgroundResource(R.drawable.bookdetail_getbook);
        }
    }

    @Override
    public final void onOperationFailed() {
    }

    @Override
    public final void onRequestStart(ReadHistoryEntity entity) {
        // The spinner shown here is hidden again by onRequestFailed, onFailed, onDownloadPaused,
        // onDownloadComplete or onDownloadResumed.
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showBook(BookClubEntity bookClubEntity) {
        // A null result leaves the page as it was; a valid one hides the error view and rebuilds
        // every section from the club's book.
        if (bookClubEntity == null) return;
        if (defaultView.getVisibility() == View.VISIBLE) {
            defaultView.setVisibility(View.GONE);
        }
        // The local variable shadows the field on purpose; the field, club and mode flags are
        // replaced only when the club holds a book.
        BookEntity book = bookClubEntity.book;
        if (book != null) {
            String bookType = book.bookType;
            this.bookClub = bookClubEntity;
            this.book = book;
            this.pagerBook = book.isPagerBook;
            // An empty type keeps the previous pdfBook value.
            if (!TextUtils.isEmpty(bookType)) {
                if ("pdf".equalsIgnoreCase(bookType)) {
                    pdfBook = true;
                } else {
                    pdfBook = false;
                }
            }
            onlineView.setVisibility(View.VISIBLE);
            loadTimeText.setText(bookClubEntity.book.bookProductTime);
            bookNameText.setText(bookClubEntity.book.bookName);
            authorText.setText(bookClubEntity.book.bookAuthor);
            // Paper books show the stock count only when it parses as a positive integer. For
            // example, "12" shows 12, while "-3" or "abc" shows "0".
            if (pagerBook && !TextUtils.isEmpty(this.book.bookStock)) {
                int bookStock = 0;
                try {
                    bookStock = Integer.valueOf(this.book.bookStock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bookStock > 0) {
                    stockText.setText(this.book.bookStock);
                } else {
                    stockText.setText("0");
                }
            }
            // offGoodReadable "1" shows the real cover even for a taken-off book; otherwise a
            // taken-off book gets the fixed take-off image and loadCover, with its clubSnapshot
            // update, is skipped.
            if (!TextUtils.isEmpty(bookClubEntity.book.offGoodReadable) && "1".equals(bookClubEntity.book.offGoodReadable)) {
                loadCover(bookClubEntity);
            } else if (!TextUtils.isEmpty(bookClubEntity.book.takeOffFlag) && "1".equals(bookClubEntity.book.takeOffFlag)) {
                // 可以判断显示下架
                coverImage.setImageResource(R.drawable.bf_takeoff_book_bg);
            } else {
                loadCover(bookClubEntity);
            }
            if (!TextUtils.isEmpty(bookClubEntity.owner.ownerImage)) {
                imageLoader.displayImage(DisplayUtils.getImageUrl(bookClubEntity.owner.ownerImage), ownerImage, null);
            }
            ownerNameText.setText(bookClubEntity.owner.ownerName);
            String bookDescription = bookClubEntity.book.bookDes;
            if (!TextUtils.isEmpty(bookDescription)) {
                // The description is trimmed and prefixed with a run of tab characters as an
                // indent.
                descriptionText.setText("\t\t\t\t\t\t\t\t\t\t\t" + bookDescription.trim());
                // The "more" control is shown only above three lines; exactly three or fewer hides
                // it, matching the three-line collapse done in onClick.
                if (descriptionText.getLineCount() >= 3) {
                    if (descriptionText.getLineCount() != 3) {    //大于三行显示，默认显示3行，时要判断，是否
                        if (descriptionMoreView.getVisibility() == View.GONE) {
                            descriptionMoreView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (descriptionMoreView.getVisibility() == View.VISIBLE) {
                            descriptionMoreView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (descriptionMoreView.getVisibility() == View.VISIBLE) {
                        descriptionMoreView.setVisibility(View.GONE);
                    }
                }
            }
            // The comment section exists only for non-paper books; paper books hide it again in
            // the layout block below.
            if (!pagerBook) {
                //对有简介，评论为0条，评论内容不显示，显示评论标题：
                if (commentListView.getVisibility() == View.VISIBLE) {
                    commentListView.setVisibility(View.GONE);
                }
                String commentNumber = bookClubEntity.book.comment_number;
                // The condition reduces to a non-empty count other than "0".
                if (!TextUtils.isEmpty(commentNumber) && (TextUtils.isEmpty(commentNumber)
                        || !"0".equals(commentNumber))) {
                    if (commentListView.getVisibility() == View.GONE) {
                        commentListView.setVisibility(View.VISIBLE);
                    }
                    if (noCommentView.getVisibility() == View.VISIBLE) {
                        noCommentView.setVisibility(View.GONE);
                    }
                    // Counts above 3 show the footer link to the full comment list; removing it
                    // before adding keeps exactly one footer. For example, "5" shows the footer
                    // and "2" removes it, while a non-numeric count is caught and leaves the
                    // footer as it was.
                    try {
                        int commentNum = Integer.valueOf(commentNumber);
                        if (commentNum > 3) {
                            footView.setVisibility(View.VISIBLE);
                            commentListView.removeFooterView(commentFootLayout);
                            commentListView.addFooterView(commentFootLayout);
                        } else {
                            commentListView.removeFooterView(commentFootLayout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No comments: the list and footer go away, the empty-state view appears and
                    // the count label shows 0.
                    commentListView.removeFooterView(commentFootLayout);
                    if (commentListView.getVisibility() == View.VISIBLE) {
                        commentListView.setVisibility(View.GONE);
                    }
                    noCommentView.setVisibility(View.VISIBLE);
                    commentNumber = "0";
                }
                commentCountText.setText(String.format(getString(R.string.book_detail_comment), commentNumber));
                commentCountText.setVisibility(View.VISIBLE);
            }

            // Paper books get the price, stock and purchase layout; ebooks get the read, share and
            // comment layout, and PDFs differ from other ebooks only in the type badge and the
            // controls set in the inner branch.
            if (pagerBook) {
                priceLayout.setVisibility(View.VISIBLE);
                stockView.setVisibility(View.VISIBLE);
                readBookView.setVisibility(View.GONE);
                catalogView.setVisibility(View.GONE);
                pagerBookIconView.setVisibility(View.VISIBLE);
                commentCountText.setVisibility(View.GONE);
                shellImage.setVisibility(View.GONE);
                addCommentView.setVisibility(View.GONE);
                bottomLineView.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
                noCommentView.setVisibility(View.GONE);
                // The buy label is larger for paper books (15) than for ebooks (12).
                buyButtonText.setTextSize(15);
                downOrReadView.setVisibility(View.GONE);
            } else {
                downOrReadView.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                stockView.setVisibility(View.GONE);
                readBookView.setVisibility(View.VISIBLE);
                pagerBookIconView.setVisibility(View.GONE);
                shellImage.setVisibility(View.VISIBLE);
                buyButtonText.setTextSize(12);
                if (pdfBook) {
                    if (pdfTypeImage.getVisibility() == View.GONE) {
                        pdfTypeImage.setVisibility(View.VISIBLE);
                    }
                    addCommentView.setVisibility(View.VISIBLE);
                } else {
                    readButtonText.setText(getString(R.string.detail_read));
                    commentListView.setVisibility(View.VISIBLE);
                    pdfTextView.setVisibility(View.GONE);
                    catalogView.setVisibility(View.VISIBLE);
                    if (pdfTypeImage.getVisibility() == View.VISIBLE) {
                        pdfTypeImage.setVisibility(View.GONE);
                    }
                    if (linesView.getVisibility() == View.INVISIBLE) {
                        linesView.setVisibility(View.VISIBLE);
                    }
                    addCommentView.setVisibility(View.VISIBLE);
                    bottomLineView.setVisibility(View.VISIBLE);
                    pdfLineView.setVisibility(View.GONE);
                    readBookImage.setImageResource(R.drawable.detail_begin_reader_select);
                }
            }
            bookMessageView.setVisibility(View.VISIBLE);
            String bookPrice = bookClubEntity.book.bookPrice;
            // A time_limited or day_limited policy shows the limited-free tags. time_limited shows
            // element 0 of the split start and end dates as a date range plus a daily time window
            // from start_time and end_time. day_limited shows elements 0 and 1 of both split
            // values as one start-to-end span.
            if (!TextUtils.isEmpty(((BookEntity) bookClubEntity.book).read_policy) && ("time_limited".equals(((BookEntity) bookClubEntity.book).read_policy)
                    || "day_limited".equals(((BookEntity) bookClubEntity.book).read_policy))) {
                //设置限免标签
                freeTimeView.setVisibility(View.VISIBLE);
                typeFreeView.setVisibility(View.VISIBLE);
                if ("time_limited".equals(((BookEntity) bookClubEntity.book).read_policy)) {
                    String[] startDate = DisplayUtils.splitDateTime(bookClubEntity.book.start_date);
                    String[] endDate = DisplayUtils.splitDateTime(bookClubEntity.book.end_date);
                    String startTimer = DisplayUtils.formatTime(bookClubEntity.book.start_time);
                    String endTimer = DisplayUtils.formatTime(bookClubEntity.book.end_time);
                    startTimer = getText(R.string.evety_datas) + startTimer;
                    String timers = startTimer + " - " + endTimer;
                    String times = startDate[0] + getText(R.string.to_time) + endDate[0];
                    freeTimesText.setText(times);
                    freeTimeText.setText(timers);
                } else {
                    String[] startDate = DisplayUtils.splitDateTime(bookClubEntity.book.start_date);
                    String[] endDate = DisplayUtils.splitDateTime(bookClubEntity.book.end_date);
                    String startTimer = startDate[0] + " " + startDate[1] + getText(R.string.to_time);
                    String endTimer = endDate[0] + " " + endDate[1];
                    freeTimesText.setText(startTimer);
                    freeTimeText.setText(endTimer);
                }
                freeTimeLimited = true;
            } else {
                freeTimeLimited = false;
            }
            String mprice;
            // Owned books always read as begin reading. A priced one shows the price with its
            // suffix and a disabled-looking buy label; a free one shows the claimed state of the
            // free-get view instead.
            if ("1".equals(bookClubEntity.book.isBuy)) {
                readButtonText.setText(getResources().getString(R.string.begin_reads));
                bought = true;
                if (!TextUtils.isEmpty(bookPrice) && (bookPrice == null || !"0".equals(bookPrice))) {
                    mprice = android.support.mdroid.cache.CacheDirectoryUtils.newBuilderWith(bookPrice).append(getResources().getString(R.string.detail_mili_)).toString();
                    freeGetView.setVisibility(View.GONE);
                    buyBookView.setVisibility(View.VISIBLE);
                    buyButtonText.setText(getResources().getString(R.string.buy_prices));
                    buyButtonText.setTextColor(getResources().getColor(R.color.bookdetail_text));
                } else {
                    mprice = getString(R.string.no_prices);
                    freeGetView.setVisibility(View.VISIBLE);
                    buyBookView.setVisibility(View.GONE);
                    buyButtonText.setVisibility(View.GONE);
                    freeGetText.setText(getResources().getString(R.string.free_success));
                    freeGetText.setTextColor(getResources().getColor(R.color.free_success));
                    freeIconImage.setBackgroundResource(R.drawable.bookdetail_getbook_press);
                }
            } else {
                // Unowned priced books show a buy button. Paper books show "¥ " before the price,
                // while ebooks show the price followed by a label string, and a time-limited
                // ebook's read button says it can be read free for now.
                bought = false;
                if (!TextUtils.isEmpty(bookPrice) && (bookPrice == null || !"0".equals(bookPrice))) {
                    if (freeTimeLimited) {
                        readButtonText.setText(getResources().getString(R.string.free_time_read));
                    }
                    buyButtonText.setText(getResources().getString(R.string.detail_buy));
                    buyBookView.setVisibility(View.VISIBLE);
                    freeGetView.setVisibility(View.GONE);
                    if (pagerBook) {
                        mprice = "¥ " + bookPrice;
                    } else {
                        mprice = android.support.mdroid.cache.CacheDirectoryUtils.newBuilderWith(bookPrice).append(getString(R.string.reader_limite_free_label)).toString();
                    }
                } else {
                    // Unowned free books read as begin reading; the free-get view replaces the buy
                    // button only outside a limited-free window.
                    mprice = getString(R.string.no_prices);
                    readButtonText.setText(getResources().getString(R.string.begin_reads));
                    if (!freeTimeLimited) {
                        freeGetView.setVisibility(View.VISIBLE);
                        buyBookView.setVisibility(View.GONE);
                        buyButtonText.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(mprice) || (mprice != null && "0".equals(mprice))) {
                            mprice = getString(R.string.no_prices);
                            freeGetText.setText(getResources().getString(R.string.free_get));
                        }
                    }
                }
            }
            priceText.setText(mprice);
        }
        // Ends the pull-to-refresh animation and scrolls back to the top after the page is
        // rebuilt.
        if (refreshScrollView != null) {
            refreshScrollView.onRefreshComplete();
            refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
        }
    }

    @Override
    public final void onMessageShown(String message) {
    }

    @Override
    public final void onPaymentFailed(String error) {
        // The presenter's error text is shown as given.
        ToastUtils.show(error);
    }

    @Override
    public final void onCommentSucceeded() {
        // Clears the input and reloads the whole page, which brings in the new comment and its
        // count.
        commentEdit.setText("");
        presenter.loadData(true);
    }

    @Override
    public final void showMessage(int errorCode) {
        ToastUtils.show(errorCode, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onNetworkError() {
        // Shows the retry view; tapping it goes through the defaultview case in onClick and
        // reloads.
        if (defaultView.getVisibility() == View.GONE) {
            defaultView.setVisibility(View.VISIBLE);
        }
        ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
        if (refreshScrollView != null) {
            refreshScrollView.onRefreshComplete();
        }
        if (refreshScrollView != null) {
            refreshScrollView.getRefreshableView().smoothScrollBy(0, 0);
        }
    }

    @Override
    public final void onDownloadCancelled(FileEntity entity) {
        // A cancel shows the ring again instead of hiding it.
        if (entity.fileId.equals(book.bookId) && progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFailed(String bookId) {
        // A failure for this book hides the ring and restores the read button so the user can try
        // again; the spinner is hidden for any book.
        if (bookId.equals(book.bookId)) {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
            if (readBookView.getVisibility() == View.GONE) {
                readBookView.setVisibility(View.VISIBLE);
            }
        }
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onOperationCancelled() {
        // Reported when a free claim or purchase is cancelled.
        ToastUtils.show(R.string.free_fail, Toast.LENGTH_SHORT);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1021 is the request code used for every login launch in onClick; a successful login
        // reloads the page so ownership and login state are fresh. Other codes, such as 0x1111
        // from phone binding, go only to super.
        if (requestCode == 0x1021 && resultCode == RESULT_OK && presenter != null) {
            presenter.loadData(true);
        }
    }

    @Override
    public final void onClick(View v) {
        // Read once per tap: a login type of "3" sends share, comment and buy taps to the login
        // screen, and "5" sends buy taps to phone binding.
        String loginType = AppPrefs.getInstance().getLoginType();
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.book_icon://封面
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                break;
            case R.id.content_image:
            case R.id.contents:
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // Descriptions of three lines or fewer never toggle. State 2 collapses to three
                // lines and shows the "more" control; state 1 lifts the line limit and hides it.
                if (descriptionText.getLineCount() <= 3) {
                    return;
                }
                if (descriptionState == 2) {
                    descriptionText.setMaxLines(3);
                    descriptionText.requestLayout();
                    descriptionText.setEllipsize(null);
                    descriptionState = 1;
                    descriptionMoreView.setVisibility(View.VISIBLE);
                } else if (descriptionState == 1) {
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    descriptionText.requestLayout();
                    descriptionState = 2;
                    descriptionMoreView.setVisibility(View.GONE);
                }
                break;
            case R.id.list_footview:
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // Opens the full comment list for this book with type 0 and reader 1.
                Intent commentIntent = new Intent(appContext, BooKCommentListActivity.class);
                commentIntent.putExtra("id", book.bookId);
                commentIntent.putExtra("type", 0);
                commentIntent.putExtra("reader", 1);
                startActivity(commentIntent);
                break;
            case R.id.iv_shell:
                if (loginType.equals("3")) {
                    startActivityForResult(new Intent(BookDetailActivity.this, LoginActivity.class), 0x1021);
                    return;
                }
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // Fills a missing image from the last snapshot before sharing; the dialog is
                // created once, then rebound to the current book on each tap.
                if (TextUtils.isEmpty(book.bookImage)) {
                    book.bookImage = clubSnapshot.book.bookImage;
                }
                if (shellDialog == null) {
                    shellDialog = new ShareDialog(BookDetailActivity.this);
                }
                shellDialog.bind(book, imageLoader);
                shellDialog.show();
                break;
            case R.id.free_get:
            case R.id.freeget_text:
            case R.id.free_icons:
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // Already owned shows a toast; otherwise the presenter is asked to purchase with
                // true, where the buy tap below passes false.
                if (bought) {
                    ToastUtils.show(R.string.book_get_free, 0);
                } else {
                    presenter.purchase(book, true);
                }
                break;
            case R.id.woner_name_view:
            case R.id.detail_woner_img:
            case R.id.woner_name:
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // The publisher page opens only once the loaded club has an owner.
                if (bookClub != null && bookClub.owner != null) {
                    Intent intent = new Intent(appContext, PublishStoreActivity.class);
                    intent.putExtra("cp", bookClub.owner);
                    startActivity(intent);
                }
                break;
            case R.id.add_comments:
                if (loginType.equals("3")) {
                    startActivityForResult(new Intent(BookDetailActivity.this, LoginActivity.class), 0x1021);
                    return;
                }
                Intent mindIntent = new Intent(BookDetailActivity.this, BookCommentActivity.class);
                mindIntent.putExtra("goods_id", bookId);
                // The comment screen gets the book id and a goods type of "pbook" or "ebook" from
                // the paper flag.
                mindIntent.putExtra("goods_type", pagerBook ? "pbook" : "ebook");
                startActivity(mindIntent);
                break;
            case R.id.read_book_views:
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // Unowned books in a limited-free policy are blocked when in_free_time is "0".
                // Every other case, including a tap before the club has loaded, goes to openBook,
                // which applies its own checks.
                if (!bought) {
                    if (bookClub == null) {
                        openBook();
                        return;
                    }
                    if (!TextUtils.isEmpty(((BookEntity) bookClub.book).read_policy) && ("time_limited".equals(((BookEntity) bookClub.book).read_policy) || "day_limited".equals(((BookEntity) bookClub.book).read_policy))) {
                        if ("0".equals(bookClub.book.in_free_time)) {
                            ToastUtils.show(R.string.no_free_times, 0);
                        } else {
                            openBook();
                        }
                    } else {
                        openBook();
                    }
                } else {
                    openBook();
                }
                break;
            case R.id.mulu:
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                Intent intent = new Intent(appContext, CatalogActivity.class);
                intent.putExtra("bookId", book.bookId);
                intent.putExtra("bookname", book.bookName);
                startActivity(intent);
                break;
            case R.id.buy_book_view:
                if (loginType.equals("3")) {
                    startActivityForResult(new Intent(BookDetailActivity.this, LoginActivity.class), 0x1021);
                    return;
                } else if (loginType.equals("5")) {
                    startActivityForResult(new Intent(BookDetailActivity.this, BindingPhoneOtherActivity.class), 0x1111);
                    return;
                }
                // Paper books never reach the presenter purchase below; when book is set, this
                // branch always returns, after a toast or after starting the order screen.
                if (pagerBook) {
                    if (book != null) {
                        if (!TextUtils.isEmpty(book.bookStock)) {
                            int stockNum = 0;
                            try {
                                stockNum = Integer.valueOf(book.bookStock);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A stock that does not parse is treated as 0 and refused like an
                            // empty stock.
                            if (stockNum <= 0) {
                                ToastUtils.show(R.string.not_stroe, 0);
                                return;
                            }
                            if (!DisplayUtils.isNetworkAvailable(appContext)) {
                                ToastUtils.show(R.string.not_notework, 0);
                                return;
                            }
                            // Integer.valueOf is reached here only after the same text parsed to a
                            // positive value above. The cart is emptied and refilled with this one
                            // book at amount "1".
                            Intent intent1 = new Intent(appContext, RenveTecOrderActivity.class);
                            intent1.putExtra("stockSize", Integer.valueOf(book.bookStock));
                            intent1.putExtra("showEditBook", true);
                            if (cartBooks.size() > 0) {
                                cartBooks.clear();
                            }
                            book.bookAmount = "1";
                            cartBooks.add(book);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("books", cartBooks);
                            startActivity(intent1);
                        } else {
                            ToastUtils.show(R.string.not_stroe, 0);
                        }
                        return;
                    }
                }
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();
                    return;
                }
                // Owned books only get a toast; others go to the presenter as a paid purchase.
                if (bought) {
                    ToastUtils.show(R.string.book_buyed, 0);
                } else {
                    presenter.purchase(book, false);
                }
                break;
            case R.id.defaultview:
                if (presenter != null) {
                    presenter.loadData(true);
                }
                break;
            case R.id.comment_btn_send:
                if (!DisplayUtils.isNetworkAvailable(appContext)) {
                    ToastUtils.show(R.string.network_error, 0);
                    return;
                }
                // -1 posts a new comment, with "-1" for both the reply user and the reply comment.
                // Otherwise the target comment's user id and comment id are sent.
                if (-1 == replyIndex) {//发表和回复
                    presenter.postReply(commentEdit.getText().toString(), bookId, "-1", "-1");
                } else {
                    if (comments.size() == 0 || comments.size() < replyIndex) {
                        return;
                    }
                    presenter.postReply(commentEdit.getText().toString(), bookId, ((CommentEntity) comments.get(replyIndex)).commentUserid, ((CommentEntity) comments.get(replyIndex)).commentId);
                }
                // The input is hidden as soon as the post is sent; its text is cleared only by
                // onCommentSucceeded.
                if (commentInputLayout != null && commentInputLayout.getVisibility() == View.VISIBLE) {
                    hideCommentInput();//收起输入框
                }
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Every view is looked up and wired before loadIntentData and setupViews run, because
        // setupViews sizes the cover, background and book layout and attaches the footer to the
        // comment list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookdetail_main);
        StatusBarUtils.setStatusBar(this);
        appContext = getApplicationContext();
        historyRecorded = false;
        bottomView = findViewById(R.id.botto_view);
        loadingProgress = (ProgressBar) findViewById(R.id.load_private_key);
        downOrReadView = findViewById(R.id.down_or_read_view);
        onlineView = findViewById(R.id.online_view);
        bookMessageView = findViewById(R.id.book_do_message_view);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollview);
        bookLayout = findViewById(R.id.book_layout);
        commentListView = (ListViewForScrollView) findViewById(R.id.commend_scroll);
        shellImage = (TextView) findViewById(R.id.iv_shell);
        shellImage.setOnClickListener(this);
        freeTimeView = findViewById(R.id.free_time);
        freeTimeView.setOnClickListener(this);
        freeTimesText = (TextView) findViewById(R.id.freeget_times);
        freeGetView = findViewById(R.id.free_get);
        freeGetView.setOnClickListener(this);
        addCommentView = findViewById(R.id.add_comments);
        freeTimeText = (TextView) findViewById(R.id.freeget_tim);
        addCommentView.setOnClickListener(this);
        loadTimeText = (TextView) findViewById(R.id.load_time);
        freeGetText = (TextView) findViewById(R.id.freeget_text);
        freeGetText.setOnClickListener(this);
        freeIconImage = (TextView) findViewById(R.id.free_icons);
        freeIconImage.setOnClickListener(this);
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        shopCartView = findViewById(R.id.shop_cart);
        shopCartView.setOnClickListener(this);
        typeFreeView = findViewById(R.id.type_free);
        linesView = findViewById(R.id.lines);
        noCommentView = findViewById(R.id.no_comment);
        pdfLineView = findViewById(R.id.pdf_line);
        commentInputLayout = (LinearLayout) findViewById(R.id.comment_input);
        commentEdit = (EditText) commentInputLayout.findViewById(R.id.comment_input_edittext);
        commentInputLayout.findViewById(R.id.comment_btn_send).setOnClickListener(this);
        pdfTypeImage = (ImageView) findViewById(R.id.type_pdf);
        coverImage = (ImageView) findViewById(R.id.book_icon);
        coverImage.setOnClickListener(this);
        backgroundImage = (ImageView) findViewById(R.id.imagebgs);
        bookNameText = (TextView) findViewById(R.id.book_name);
        authorText = (TextView) findViewById(R.id.authors);
        priceText = (TextView) findViewById(R.id.price);
        descriptionText = (TextView) findViewById(R.id.contents);
        descriptionText.setOnClickListener(this);
        descriptionMoreView = findViewById(R.id.content_image);
        descriptionMoreView.setOnClickListener(this);
        ownerNameText = (TextView) findViewById(R.id.woner_name);
        ownerNameText.setOnClickListener(this);
        pagerBookIconView = findViewById(R.id.pager_book_icon);
        pdfTextView = findViewById(R.id.pdftext);
        readButtonText = (TextView) findViewById(R.id.read_book);
        readBookView = findViewById(R.id.read_book_views);
        readBookView.setOnClickListener(this);
        buyBookView = findViewById(R.id.buybook_view);
        catalogView = findViewById(R.id.mulu);
        catalogView.setOnClickListener(this);
        findViewById(R.id.buy_book_view).setOnClickListener(this);
        bottomLineView = findViewById(R.id.bottom_line_vew);
        ownerImage = (CircleImageView) findViewById(R.id.detail_woner_img);
        ownerImage.setOnClickListener(this);
        findViewById(R.id.woner_name_view).setOnClickListener(this);
        buyButtonText = (TextView) findViewById(R.id.buy_book);
        priceLayout = findViewById(R.id.detail_price_text);
        stockView = findViewById(R.id.book_stock_view);
        commentCountText = (TextView) findViewById(R.id.comment_size);
        defaultView = (DefaultView) findViewById(R.id.defaultview);
        defaultView.setOnClickListener(this);
        defaultView.actionText.setText(R.string.click_refresh);
        readBookImage = (ImageView) findViewById(R.id.readbook);
        stockText = (TextView) findViewById(R.id.book_stock);
        progressLayout = findViewById(R.id.progress_layout);
        downloadProgress = (CircleProgressBar) findViewById(R.id.update_progress);
        // The footer is inflated with no parent and kept in a field so showBook can remove and
        // re-add it as the comment count changes.
        commentFootLayout = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.bookdetail_footview, null);
        commentFootLayout.findViewById(R.id.list_footview).setOnClickListener(this);
        footView = commentFootLayout.findViewById(R.id.footview);
        // Pull-to-refresh, item taps, long presses and touches on the scroll content are handled
        // by small listener classes that receive this activity.
        refreshScrollView.setOnRefreshListener(new CommentLevelListener(this));
        commentListView.setOnItemClickListener(new BookDetailItemClickListener(this));
        commentListView.setOnItemLongClickListener(new BookDetailItemLongClickListener(this));
        refreshScrollView.getRefreshableView().setOnTouchListener(new BookDetailTouchListener(this, 0));
        loadIntentData();
        setupViews();
        // The receiver is registered only after setup so its updates find a presenter and bound
        // views.
        IntentFilter intent = new IntentFilter();
        intent.addAction("confim.order.success");
        intent.addAction("pagerBook_onLinePlay_success");
        FileUtils.registerReceiver(BookDetailActivity.this, updateReceiver, intent);
        // The activity registers itself with the application object here and removes itself in
        // onDestroy.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        // The presenter reference is dropped before super.onDestroy.
        presenter = null;
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it sits in the try together with releasing the share dialog's thumbnail.
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
            if (shellDialog != null) {
                shellDialog.recycleThumbnail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MPREpubReader.getInstance().removeActivity(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open comment input and consumes the key; only a second press
            // leaves the screen.
            if (commentInputLayout.getVisibility() == View.VISIBLE) {
                commentInputLayout.setVisibility(View.GONE);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent so loadIntentData reads the new book.
        setIntent(intent);
        loadIntentData();
        // Resets the badges, tags and buy label that showBook may have changed for the previous
        // book, setting the price and stock rows from the new paper flag, before setupViews
        // reloads.
        if (pdfTypeImage.getVisibility() == View.VISIBLE) {
            pdfTypeImage.setVisibility(View.GONE);
        }
        if (linesView.getVisibility() == View.VISIBLE) {
            linesView.setVisibility(View.INVISIBLE);
        }
        if (buyButtonText.getVisibility() == View.GONE) {
            buyButtonText.setVisibility(View.VISIBLE);
        }
        if (noCommentView.getVisibility() == View.VISIBLE) {
            noCommentView.setVisibility(View.GONE);
        }
        if (pagerBook) {
            shellImage.setVisibility(View.GONE);
        } else {
            shellImage.setVisibility(View.VISIBLE);
        }
        freeTimeView.setVisibility(View.GONE);
        typeFreeView.setVisibility(View.GONE);
        // The next description tap expands it again.
        descriptionState = 1;
        if (pagerBook) {
            priceLayout.setVisibility(View.VISIBLE);
            stockView.setVisibility(View.VISIBLE);
        } else {
            priceLayout.setVisibility(View.GONE);
            stockView.setVisibility(View.GONE);
        }
        setupViews();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // The callback is detached only if one was added, and the manager reference is dropped
        // either way, so a PDF tap after pausing opens nothing until onResume.
        if (readHistoryManager != null) {
            if (historyRecorded) {
                BookDownloadManager mgr = readHistoryManager;
                mgr.detachListener(mgr, bookId);
            }
            readHistoryManager = null;
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Restores the manager; when a download for this book id is already registered, the
        // activity subscribes at once so the ring catches up with it.
        if (readHistoryManager == null) {
            readHistoryManager = BookDownloadManager.getInstance();
        }
        if (DownloadManager.getInstance().containsFileId(bookId)) {
            historyRecorded = true;
            readHistoryManager.addCallback(bookId, this);
        }
    }

    @Override
    public final void onReplyPosted(BookDetailForWebView.ReplyEntity data) {
    }

    @Override
    public final void onRefreshSuccess() {
    }

    @Override
    public final void showComments(ArrayList data) {
        // The rows are replaced inside the list the adapter holds, then the adapter is notified;
        // the refresh animation is stopped and the page scrolls back to the top.
        if (defaultView.getVisibility() == View.VISIBLE) {
            defaultView.setVisibility(View.GONE);
        }
        if (comments != null) {
            comments.clear();
        } else {
            comments = new ArrayList();
        }
        comments.addAll(data);
        commentAdapter.notifyDataSetChanged();
        if (refreshScrollView != null) {
            refreshScrollView.onRefreshComplete();
            refreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
        }
    }

    @Override
    public final void onLoadingFinished() {
    }

    @Override
    public final void onRequestFailed(ReadHistoryEntity entity) {
        // Hides the spinner shown by onRequestStart.
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onReplySelected(int index) {
        // The options dialog supplies the index of the comment chosen for a reply.
        replyTo(index);
    }

    @Override
    public final void onDownloadPrepared(ReadHistoryEntity entity) {
        // Shows the ring as soon as a download is prepared, before any bytes are reported.
        if (progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDownloadResumed(FileEntity entity) {
        // For this book with a file name, a toast shows the name in 《》 followed by the downed_over
        // string; the spinner and ring are hidden in every case.
        if (!TextUtils.isEmpty(entity.fileName) && entity.fileId.equals(book.bookId)) {
            ToastUtils.show("《" + entity.fileName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));
        }
        loadingProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

}
