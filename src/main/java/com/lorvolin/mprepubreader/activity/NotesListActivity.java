/*
 * Shows one book's notes in a pull-to-refresh list, fetched in pages of 10 and sorted by
 * orderFlag, which starts as "chapter". onCreate reads the book id, book name, scroll position and
 * isOpenFromReader flag from the intent. When the network is available it calls
 * requestNotes(true); otherwise it fills the list from the cached list keyed "NotesListActivity_"
 * plus the book id. requestNotes sends a JSON query through BookClubApi with a weak reference to
 * handler and sets loading; onNotesLoaded and showEmptyState clear it, replace or append notes,
 * switch the empty view and cache the first page. The static helpers removeCurrentNote and
 * openReader act on a given instance, and openReader fills the shared bookEntity from a note
 * before starting ReaderActivity.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NotesAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;
import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import reader.ReaderOpenGuard;
import app.pay.packet.StatusBarUtils;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 笔记列表
 */
public class NotesListActivity extends Activity implements View.OnClickListener {
    /**
     * Index of the last page merged into notes; a non-initial request asks for pageIndex + 1, and
     * an initial request resets it to 0.
     */
    public int pageIndex = 0;
    PullToRefreshListView notesListView;
    NotesAdapter notesAdapter;
    /**
     * The note that removeCurrentNote takes out of notes.
     */
    NotesEntity currentNote;
    PopupWindow cancelCollectionPopup;
    private View loadMoreView;
    View loadingView, loadingStateLayout;
    View rootView;
    private DefaultView defaultView;
    private TitleBarView titleBarView;
    private BookEntity bookEntity;
    private String bookId, bookName, userId;
    /**
     * A reply with fewer items than this clears hasMore, so a page of 4 against 10 marks the end.
     */
    private int pageSize = 10;
    /**
     * The same list instance is handed to NotesAdapter and then changed in place, so each change
     * needs notifyDataSetChanged before the list shows it.
     */
    private ArrayList notes;
    /**
     * Kept between calls so showToast reuses one Toast and swaps its text instead of building a
     * new one each time.
     */
    private Toast toast;
    /**
     * Handed to BookClubApi only through a WeakReference; its pending messages are cleared in
     * onDestroy.
     */
    private Handler handler = new ActivityMessageHandler(this, 17);
    private PopupWindow sortPopup;
    /**
     * List position from the intent to scroll to; onNotesLoaded applies it once and sets it to 0,
     * while the offline path applies it without resetting it.
     */
    private int curPosition;
    /**
     * Selects the fromType extra in openReader: 64 with a position when true, 8 otherwise.
     */
    private boolean openedFromReader = false;

    /**
     * Set after a request is sent and cleared by onNotesLoaded or showEmptyState; while it is
     * true, requestNotes does nothing, so requests never overlap.
     */
    boolean loading = false;
    /**
     * Set back to true by an initial request and to false by a short or empty page.
     */
    boolean hasMore = true;
    /**
     * Sent as order_flag in every request; it is public so other code can change it before
     * refetching.
     */
    public String orderFlag = "chapter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_list_layout);
        StatusBarUtils.setStatusBar(this);
        loadingView = findViewById(R.id.loading);
        rootView = findViewById(R.id.rootviews);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.getBackButton().setOnClickListener(this);
        notesListView = (PullToRefreshListView) findViewById(R.id.notes_list);
        defaultView = (DefaultView) findViewById(R.id.notes_defualt_view);
        TextView imageView = titleBarView.getMidImage();
        imageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_select_bg, 0, 0);
        imageView.setText(R.string.sort);
        imageView.setOnClickListener(this);
        // The footer is added as not selectable, and its loading row starts hidden; onNotesLoaded
        // and showEmptyState hide it again.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingStateLayout = loadMoreView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        notesListView.getRefreshableView().addFooterView(loadMoreView, null, false);//添加底部view

        notesListView.setShowIndicator(false);
        // Built up front; onClick rebuilds it only if it is null.
        sortPopup = createSortMenu();
        View popView = getLayoutInflater().inflate(R.layout.cancl_collectionpop, null);
        // The popup fills the screen and accepts outside touches; each of its four views gets a
        // NotesListClickListener with its own code, 0 to 3.
        cancelCollectionPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cancelCollectionPopup.setAnimationStyle(R.style.popupAnimations);
        cancelCollectionPopup.setOutsideTouchable(true);
        cancelCollectionPopup.setTouchable(true);
        popView.findViewById(R.id.parentview).setOnClickListener(new NotesListClickListener(this, 1));
        popView.findViewById(R.id.cancl_collection).setOnClickListener(new NotesListClickListener(this, 2));
        ((TextView) popView.findViewById(R.id.text)).setOnClickListener(new NotesListClickListener(this, 3));
        popView.findViewById(R.id.delete_collection).setOnClickListener(new NotesListClickListener(this, 0));
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        curPosition = intent.getIntExtra("curPosition", 0);
        Log.e("ttt", "Note-curPosition=" + curPosition);
        openedFromReader = intent.getBooleanExtra("isOpenFromReader", false);
        // The title reads the book name in 《》 brackets followed by the notes label.
        titleBarView.setup(View.VISIBLE, View.VISIBLE, View.GONE, "《" + bookName + "》" + getString(R.string.rb_notes));
        titleBarView.getRightImage().setVisibility(View.GONE);
        // With no bookId the activity finishes and the rest of onCreate is skipped.
        if (TextUtils.isEmpty(bookId)) {
            Toast.makeText(this, R.string.no_datas_confimor, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        userId = CommonUtils.getSessionValue();
        // notes is null on a fresh create, so the clear branch runs only if the field already
        // holds a list.
        if (notes == null) {
            notes = new ArrayList();
        } else {
            notes.clear();
        }
        notesAdapter = new NotesAdapter(this, notes);
        notesListView.setAdapter(notesAdapter);
        // The network check picks between a server fetch and the offline cache; an empty or absent
        // cache falls through to showEmptyState, which then shows the network-error message.
        if (DisplayUtils.isNetworkAvailable(this)) {
            requestNotes(true);
        } else {
            CachedList cachedList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "NotesListActivity_" + bookId, CachedList.class);
            if (cachedList != null && cachedList.size() > 0) {
                notes.clear();
                notes.addAll(cachedList.getList());
                if (notesAdapter != null) {
                    notesAdapter.notifyDataSetChanged();
                }
                notesListView.setRefreshing(true);
                if (curPosition != 0) {
                    notesListView.getRefreshableView().setSelection(curPosition);
                }
                loadingView.setVisibility(View.GONE);

            } else {
                showEmptyState();
            }
        }
        notesListView.setShowIndicator(false);
        // The listeners are attached on both paths, even while the first request is still pending.
        notesListView.setOnScrollListener(new LoadMoreListener(this, 9));
        notesListView.getRefreshableView().setOnItemLongClickListener(new ListLongClickListener(this, 5));
        notesListView.setOnRefreshListener(new MultiCallbackHandler(this, 20));
        notesListView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 18));
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops all pending callbacks and messages so nothing arrives after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key returns RESULT_OK, the same result as the title-bar back button.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 创建弹出式菜单　
     */
    private PopupWindow createSortMenu() {
        // Builds a focusable popup with two options, chapter and time. The chapter option starts
        // selected, matching the initial orderFlag. Each option gets a NotesSortClickListener with
        // both views, the popup and its own code, 0 or 1.
        View view = LayoutInflater.from(this).inflate(R.layout.cp_pop_menu_item, null);
        PopupWindow menuPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        TextView viewAll = (TextView) view.findViewById(R.id.quary_all_btn);
        viewAll.setText(getString(R.string.note_sort_chapter));
        TextView viewDetail = (TextView) view.findViewById(R.id.cp_detail_btn);
        viewDetail.setText(getString(R.string.note_sort_time));
        // A background drawable, even one wrapping a null bitmap, is the usual Android requirement
        // for a PopupWindow to close on an outside touch.
        menuPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        menuPop.setOutsideTouchable(true);
        viewAll.setSelected(true);
        viewDetail.setSelected(false);
        viewAll.setOnClickListener(new NotesSortClickListener(this, viewAll, viewDetail, menuPop, 0));
        viewDetail.setOnClickListener(new NotesSortClickListener(this, viewAll, viewDetail, menuPop, 1));
        return menuPop;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.titlebar_mid_img:
                if (sortPopup == null) {
                    sortPopup = createSortMenu();
                }
                // The drop-down is shifted left by 80dp, converted to pixels, from the title's
                // middle view.
                sortPopup.showAsDropDown(v, -DisplayUtils.dip2px(this, 80), 0);
                break;
        }
    }

    /**
     * An initial call resets paging and asks for page 0; otherwise, with pageIndex 2, it asks for
     * page_index "3". If a put throws, the error is only printed and the request still goes out
     * with the fields already added.
     */
    final void requestNotes(boolean init) {
        if (!loading) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("p_version", "1");
                jsonObject.put("user_id", userId);
                jsonObject.put("goods_id", bookId);
                jsonObject.put("order_flag", orderFlag);//查询的排序方式
                jsonObject.put("page_size", "" + pageSize);
                if (init) {
                    hasMore = true;
                    pageIndex = 0;
                    jsonObject.put("page_index", pageIndex + "");
                } else {
                    jsonObject.put("page_index", (pageIndex + 1) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }/**读取笔记列表的活动*/
            BookClubApi.requestNoteLists(jsonObject, new WeakReference<Handler>(handler));
            loading = true;
        }
    }

    /**
     * The page_index in the response decides between replace and append. With 10 items at page 0,
     * notes is replaced and cached. With 4 items at page 2, the items are appended, pageIndex
     * becomes 2 and hasMore turns false. An empty reply ends paging, but it shows the no-notes
     * view and clears the list only when it is for page 0 or below.
     */
    public void onNotesLoaded(JSONObject response, ArrayList courses) {
        loadingView.setVisibility(View.GONE);
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (courses.size() > 0) {
            if (courses.size() < pageSize) {
                hasMore = false;
            }
            defaultView.setVisibility(View.GONE);
            if (response.optInt("page_index") > 0) {
                pageIndex = response.optInt("page_index");
                notes.addAll(courses);
            } else {
                notes.clear();
                notes.addAll(courses);
            }

            // Only the first page is cached, and it stores the notes list itself under the book's
            // key, the same key the offline path in onCreate reads.
            if (response.optInt("page_index") == 0) {
                CachedList cachedList = new CachedList("NotesListActivity_" + bookId);
                cachedList.setList(notes);
                cachedList.save(MPREpubReader.getInstance().getModelCache());
            }
        } else {
            hasMore = false;
            if (response.optInt("page_index") <= 0) {
                defaultView.setMessage(getString(R.string.no_mynotes), "");
                defaultView.setImage(R.drawable.icon_no_data);
                defaultView.setVisibility(View.VISIBLE);
                notes.clear();
            }
        }
        if (notesListView != null) {
            // Stops the pull-to-refresh indicator whichever branch ran.
            notesListView.onRefreshComplete();
        }
        if (notesAdapter != null) {
            notesAdapter.notifyDataSetChanged();
            // Restores the scroll position passed in by the caller once, on the first reply.
            if (curPosition != 0) {
                Log.e("ttt", "selection:" + curPosition);
                notesListView.getRefreshableView().setSelection(curPosition);//保留listView滑动的位置
                curPosition = 0;
            }
        }
    }

    /**
     * 显示加载错误界面
     */
    public void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (notesListView != null) {
            notesListView.onRefreshComplete();
        }

        if (!DisplayUtils.isNetworkAvailable(this)) {
            defaultView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
            defaultView.setImage(R.drawable.icon_network_error);
        } else {
            defaultView.setMessage(getResources().getString(R.string.no_note_messages), getResources().getString(R.string.no_note_messages_));
            defaultView.setImage(R.drawable.icon_note);
        }
        defaultView.setVisibility(View.VISIBLE);
        notes.clear();
        if (notesAdapter != null) {
            notesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示Toast
     *
     * @param message 需要显示的信息
     */
    public void showToast(int message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(getString(message));
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any audio from VoicePlayer stops whenever the screen leaves the foreground.
        VoicePlayer.getInstance().stopAll();
    }

    /**
     * 删除当前笔记，列表为空时显示空白界面
     */
    static void removeCurrentNote(NotesListActivity activity) {
        activity.notes.remove(activity.currentNote);
        if (activity.notes.size() == 0) {
            activity.defaultView.setMessage(activity.getString(R.string.no_mynotes), "");
            activity.defaultView.setImage(R.drawable.icon_no_data);
            activity.defaultView.setVisibility(View.VISIBLE);
        }
        if (activity.notesAdapter != null) {
            activity.notesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开阅读器并定位到笔记所在位置
     */
    static void openReader(NotesListActivity activity, NotesEntity entity, int position) {
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra("mBookEntity", activity.buildBookEntity(entity));
        if (activity.openedFromReader) {
            intent.putExtra("fromType", 64);
            intent.putExtra("curPosition", position);
        } else {
            intent.putExtra("fromType", 8);
        }
        activity.buildBookEntity(entity);
        if (DisplayUtils.canOpenReader()) {
            if (!ReaderOpenGuard.interceptOpen(activity, activity.buildBookEntity(entity))) {
                activity.startActivity(intent);
            }
        } else {
            new WifiDownloadDialog(activity).show();
        }
    }

    /**
     * Reuses one BookEntity and overwrites its fields on each call, so every returned reference
     * points to the same object. The note's start and end CFI become the last-read range the
     * reader opens at.
     */
    private BookEntity buildBookEntity(NotesEntity entity) {
        if (bookEntity == null) {
            bookEntity = new BookEntity();
        }
        bookEntity.bookId = bookId;
        bookEntity.bookName = bookName;
        bookEntity.bookAuthor = entity.book_author;
        bookEntity.bookPerface = entity.note_text_content;
        bookEntity.last_read_cfi = entity.note_start_cfi;
        bookEntity.last_read_cfi_end = entity.note_end_cfi;
        bookEntity.note_source = entity.note_source_content;

        return bookEntity;
    }

}
