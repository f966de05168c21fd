/*
 * A full-screen popup has two pager pages: a catalog list and a bookmark list, switched by a radio
 * group. setData copies the given pages into the catalog and then loads the book's bookmarks from
 * the database DAO, marking the one on the current page. A DefaultView placeholder is shown on
 * either page when its list is empty. The pages and bookMarks lists are shared by reference with
 * their adapters, so they are only cleared and refilled in place before notifying. deleteBookmark
 * relies on position already holding the clicked list position. It deletes that row from the
 * database and the list and broadcasts the delete intent.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.FocusBookmarkAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookMarkEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;

import app.adapter.MultiTypeListAdapter;
import app.adapter.ViewListPagerAdapter;
import app.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class BookmarkPopup extends PopupWindow {
    View anchorView;
    Activity activity;
    private View bookmarkView;
    private FocusBookmarkAdapter bookMarkAdapter;
    /**
     * Backing list of FocusBookmarkAdapter; replacing the reference would detach it from the
     * adapter.
     */
    ArrayList bookMarks;
    PullToRefreshListView bookMarkList;
    public PopupWindow cancelPopup;
    private View catalogView;
    private MultiTypeListAdapter catalogAdapter;
    ListView catalogList;
    private View contentView;
    private int currentPage;
    private DefaultView pageDefaultView;
    private DefaultView recentDefaultView;
    private RadioGroup tabGroup;
    Intent gotoBookmarkIntent = null;
    private Intent deleteBookmarkIntent = null;
    private int selectedPosition = -1;
    /**
     * Backing list of the catalog adapter, refilled in place by setData.
     */
    ArrayList pages = new ArrayList();
    /**
     * List position of the bookmark to delete, as reported by the inner ListView, so it counts
     * header rows.
     */
    int position = 0;
    /**
     * One Toast is kept and reused by showToast, so repeated messages replace each other instead
     * of queuing.
     */
    Toast toast = null;
    LicenseEntity license = null;

    public BookmarkPopup(Activity activity, View anchorView) {
        this.bookMarks = new ArrayList();
        this.activity = activity;
        this.anchorView = anchorView;
        // The inflater is fetched by the "layout_inflater" service name, which is
        // Context.LAYOUT_INFLATER_SERVICE.
        this.contentView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.pop_bookmark, null);
        setContentView(this.contentView);
        // -1 is MATCH_PARENT for both sizes, so the popup covers the window.
        setHeight(-1);
        setWidth(-1);
        setOutsideTouchable(true);
        setFocusable(true);
        // Transparent background. PopupWindow on older platform releases needs a background
        // drawable for outside touches to dismiss it.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        this.contentView.findViewById(R.id.empty_view).setOnClickListener(new DialogClickListener4(this, 0));
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        this.catalogView = inflater.inflate(R.layout.bookpager_dir_pdf, null);
        this.bookmarkView = inflater.inflate(R.layout.bookpager_mak_pdf, null);
        this.recentDefaultView = (DefaultView) this.bookmarkView.findViewById(R.id.recent_defualt_view);
        this.pageDefaultView = (DefaultView) this.catalogView.findViewById(R.id.page_defualt_view);
        // The view order must match the title array below: catalog is page 0, bookmarks page 1.
        ArrayList views = new ArrayList();
        views.add(this.catalogView);
        views.add(this.bookmarkView);
        ViewPager pager = (ViewPager) this.contentView.findViewById(R.id.pager);
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(views, new String[]{this.activity.getString(R.string.reader_catalog), this.activity.getString(R.string.reader_bookmark)});
        pager.setAdapter(adapter);
        this.tabGroup = (RadioGroup) this.contentView.findViewById(R.id.reader_drawer_table);
        RadioButton show = (RadioButton) this.contentView.findViewById(R.id.reader_catalog);
        // The catalog tab starts checked to match the pager's first page.
        show.setChecked(true);
        this.tabGroup.setOnCheckedChangeListener(new ViewPagerCheckListener(pager));
        this.catalogList = (ListView) this.catalogView.findViewById(R.id.mak_list);
        this.catalogList.setOnItemClickListener(new BookmarkItemClickListener(this, 0));
        this.bookMarkList = (PullToRefreshListView) this.bookmarkView.findViewById(R.id.book_mark_list);
        this.bookMarkList.setShowIndicator(false);
        // The click listeners sit on the inner ListView, whose positions include header rows;
        // deleteBookmark adjusts for this.
        this.bookMarkList.getRefreshableView().setOnItemClickListener(new BookmarkItemClickListener(this, 1));
        this.bookMarkList.getRefreshableView().setOnItemLongClickListener(new StatusBarOffsetLongClickListener(this));
        this.bookMarkList.setOnRefreshListener(new ResponseToStringFunction(this, 0));
        FocusBookmarkAdapter focusBookmarkAdapter = new FocusBookmarkAdapter(this.activity, this.bookMarks);
        this.bookMarkAdapter = focusBookmarkAdapter;
        this.bookMarkList.setAdapter(focusBookmarkAdapter);
        View view = this.activity.getLayoutInflater().inflate(R.layout.cancl_collectionpop, null);
        // A second full-screen popup offers the delete option. Its text and background clicks go
        // to DialogClickListener4 modes 1 and 2.
        this.cancelPopup = new PopupWindow(view, -1, -1);
        this.cancelPopup.setAnimationStyle(R.style.popupAnimations);
        this.cancelPopup.setOutsideTouchable(true);
        this.cancelPopup.setTouchable(true);
        TextView cancl = (TextView) view.findViewById(R.id.cancl_collection);
        cancl.setOnClickListener(new DialogClickListener4(this, 1));
        cancl.setText(this.activity.getResources().getString(R.string.delete_make));
        view.findViewById(R.id.parentview).setOnClickListener(new DialogClickListener4(this, 2));
        int n = 0;
        if (this.pages != null) {
            n = this.pages.size();
        }
        this.catalogAdapter = new MultiTypeListAdapter(3, this.activity, this.pages);
        this.catalogList.setAdapter(this.catalogAdapter);
        if (-1 != this.selectedPosition) {
            this.catalogList.setSelection(this.selectedPosition);
        }
        // Both broadcast intents are built once and reused for every send.
        this.gotoBookmarkIntent = new Intent("READER_BROADCASET_ACTION_GOTO_BOOKMARK");
        this.deleteBookmarkIntent = new Intent("READER_BROADCASET_ACTION_DELETE_BOOKMARK");
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        // The style is set before the super call so it applies to this showing.
        setAnimationStyle(R.style.readerbuypopAnimationRight);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public final void dismiss() {
        setAnimationStyle(R.style.readerbuypopAnimationleft);
        super.dismiss();
    }

    /**
     * If licenseEntity is non-null, its bookId is used instead of the bookId argument. With null
     * or empty pages, the catalog list keeps its previous entries and only the placeholder is made
     * visible.
     */
    public final void setData(ArrayList pages, LicenseEntity licenseEntity, int currentPage, String bookId) {
        if (pages != null && pages.size() > 0) {
            // The placeholder is toggled only when its state actually changes.
            if (this.pageDefaultView.getVisibility() == View.VISIBLE) {
                this.pageDefaultView.setVisibility(View.GONE);
            }
            this.pages.clear();
            this.pages.addAll(pages);
            int n = 0;
            if (this.pages != null) {
                n = this.pages.size();
            }
            this.catalogAdapter.notifyDataSetChanged();
        } else if (this.pageDefaultView.getVisibility() == View.GONE) {
            this.pageDefaultView.setMessage(this.activity.getString(R.string.no_bookpage), "");
            this.pageDefaultView.setImage(R.drawable.icon_no_data);
            this.pageDefaultView.setVisibility(View.VISIBLE);
        }
        // currentPage must be stored before loadBookmarks runs, since it marks the current-page
        // bookmark.
        this.currentPage = currentPage;
        this.license = licenseEntity;
        if (licenseEntity != null) {
            loadBookmarks(licenseEntity.bookId);
        } else {
            loadBookmarks(bookId);
        }
    }

    /**
     * Each row's values are strings. _id and book_mark_page must parse as integers, or a
     * NumberFormatException escapes.
     */
    final void loadBookmarks(String bookId) {
        ArrayList<HashMap<String, Object>> listResult = DatabaseManager.getInstance().getBookMarkDao().getBookMarksWithPage(bookId);
        this.bookMarks.clear();
        if (listResult.size() == 0) {
            if (this.recentDefaultView.getVisibility() == View.GONE) {
                this.recentDefaultView.setMessage(this.activity.getString(R.string.no_mark), "");
                this.recentDefaultView.setImage(R.drawable.icon_no_data);
                this.recentDefaultView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.recentDefaultView.getVisibility() == View.VISIBLE) {
                this.recentDefaultView.setVisibility(View.GONE);
            }
            for (int i = 0; i < listResult.size(); i++) {
                BookMarkEntity bookMarkEntity = new BookMarkEntity();
                bookMarkEntity.id = Integer.parseInt((String) listResult.get(i).get("_id"));
                bookMarkEntity.bookId = (String) listResult.get(i).get("book_id");
                bookMarkEntity.bookMarkTime = (String) listResult.get(i).get("book_mark_time");
                bookMarkEntity.userId = (String) listResult.get(i).get("user_id");
                // Pages are stored zero-based and shown one-based, e.g. a stored "4" shows as "5"
                // and is flagged current when currentPage is 4.
                int page = Integer.valueOf((String) listResult.get(i).get("book_mark_page")).intValue();
                if (page == this.currentPage) {
                    bookMarkEntity.isCurrentPage = true;
                } else {
                    bookMarkEntity.isCurrentPage = false;
                }
                bookMarkEntity.bookMarkProgress = String.valueOf(page + 1);
                this.bookMarks.add(bookMarkEntity);
            }
        }
        // Notified on an empty result as well, so rows of bookmarks gone since are dropped.
        this.bookMarkAdapter.notifyDataSetChanged();
        if (this.bookMarkList != null) {
            // The ActionRunnable is posted to the application's handler, so it runs after this
            // call and the adapter notification.
            MPREpubReader.getInstance().getHandler().post(new ActionRunnable(this, 0));
        }
    }

    /**
     * It must be called with position set from a click on the bookmark list.
     */
    static void deleteBookmark(BookmarkPopup bookmarkPopup) {
        if (bookmarkPopup.bookMarkList.getRefreshableView().getHeaderViewsCount() > 0) {
            // the clicked list position includes the header row
            DatabaseManager.getInstance().getBookMarkDao().deleteBookMark(((BookMarkEntity) bookmarkPopup.bookMarks.get(--bookmarkPopup.position)).id);
            bookmarkPopup.bookMarks.remove(bookmarkPopup.position);
        } else {
            DatabaseManager.getInstance().getBookMarkDao().deleteBookMark(((BookMarkEntity) bookmarkPopup.bookMarks.get(bookmarkPopup.position)).id);
            bookmarkPopup.bookMarks.remove(bookmarkPopup.position);
        }
        // The placeholder is shown once the last bookmark is removed, and only if it is not
        // already visible.
        if (bookmarkPopup.bookMarks.size() == 0 && bookmarkPopup.recentDefaultView.getVisibility() == View.GONE) {
            bookmarkPopup.recentDefaultView.setMessage(bookmarkPopup.activity.getString(R.string.no_mark), "");
            bookmarkPopup.recentDefaultView.setImage(R.drawable.icon_no_data);
            bookmarkPopup.recentDefaultView.setVisibility(View.VISIBLE);
        }
        if (bookmarkPopup.deleteBookmarkIntent == null) {
            bookmarkPopup.deleteBookmarkIntent = new Intent("READER_BROADCASET_ACTION_DELETE_BOOKMARK");
        }
        bookmarkPopup.activity.sendBroadcast(bookmarkPopup.deleteBookmarkIntent);
        bookmarkPopup.bookMarkAdapter.notifyDataSetChanged();
    }

    /**
     * The first call creates the toast as LENGTH_LONG. Later calls swap the text and set duration
     * 1, which equals Toast.LENGTH_LONG, so every message shows for the long duration.
     */
    static void showToast(BookmarkPopup bookmarkPopup, String text) {
        if (bookmarkPopup.toast == null) {
            bookmarkPopup.toast = Toast.makeText(bookmarkPopup.activity, text, Toast.LENGTH_LONG);
        } else {
            bookmarkPopup.toast.setText(text);
            bookmarkPopup.toast.setDuration(1);
        }
        bookmarkPopup.toast.show();
    }
}
