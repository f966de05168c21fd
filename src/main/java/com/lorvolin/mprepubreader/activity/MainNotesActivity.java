/*
 * Lists the notes a user has made in one book, passed in the "book" extra, with pull-to-refresh
 * and paging. onCreate first shows any notes saved in the model cache for that book, then asks for
 * the first page with requestNotes(true). requestNotes sends the page request through BookClubApi
 * with the handler and sets loading, which blocks further requests until onNotesLoaded or
 * showNetworkError clears it. A first page replaces the list and rewrites the cache, while later
 * pages are appended and move pageIndex forward.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import app.settings.AppPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNotesActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    PullToRefreshListView listView;
    NoteListAdapter adapter;
    private View loadMoreView;
    /**
     * Raw list handed to NoteListAdapter; each method here that changes it calls
     * notifyDataSetChanged afterwards.
     */
    private ArrayList notes = new ArrayList();
    /**
     * Index of the last page appended: 0 after a refresh request, and moved forward only by
     * onNotesLoaded.
     */
    public int pageIndex = 0;
    private int pageSize = 20;
    boolean loading = false;
    /**
     * Cleared once a page comes back with fewer than pageSize notes, and set true again by each
     * refresh request.
     */
    boolean hasMore = true;
    private BookEntity bookEntity;
    private String userId;
    private String contentId;
    private DefaultView defaultView;
    View loadingStateLayout;

    private Handler handler = new ActivityMessageHandler(this, 12);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_notes);
        userId = AppPrefs.getInstance().getUserId();
        bookEntity = (BookEntity) getIntent().getSerializableExtra("book");
        // finish() does not return from onCreate, so with no "book" extra onCreate returns here
        // before the bookEntity.bookId read below.
        if (bookEntity == null) {
            finish();
            return;
        }
        contentId = bookEntity.bookId;
        titleBar = this.findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE,
                getString(R.string.rb_notes));
        titleBar.getBackButton().setOnClickListener(this);
        listView = findViewById(R.id.note_list);


        defaultView = findViewById(R.id.recent_defualt_view);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingStateLayout = loadMoreView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        ListView actualListView = listView.getRefreshableView();
        // The footer is added with isSelectable false so it is not treated as a clickable row; its
        // loading layout starts hidden.
        actualListView.addFooterView(loadMoreView, null, false);
        adapter = new NoteListAdapter(this, notes, 1);
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        listView.setOnScrollListener(new LoadMoreListener(this, 4));

        listView.setOnRefreshListener(new MultiCallbackHandler(this, 14));

        listView.setOnItemClickListener(new ItemClickDispatcher(this, 14));

        // Cached notes are read under "MainNotesActivity_" plus the book id, the same key
        // onNotesLoaded saves first pages under; setRefreshing then shows the refresh indicator
        // over them while the fresh request runs.
        CachedList notesCache = CachedModel.find(MPREpubReader.getInstance().getModelCache(),
                "MainNotesActivity_" + bookEntity.bookId, CachedList.class);

        if (notesCache != null && notesCache.size() > 0) {
            notes.clear();
            notes.addAll(notesCache.getList());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            listView.setRefreshing(true);
        }
        requestNotes(true);
        // Reached only when a book was supplied, because of the early return above.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all voice playback whenever this screen leaves the foreground.
        VoicePlayer.getInstance().stopAll();
    }

    /**
     * Does nothing while loading is set. content_id prefers the book's contentId and falls back to
     * its bookId. A refresh asks for page 0; otherwise the next page is asked for, so pageIndex 2
     * sends "3", and pageIndex itself is left for onNotesLoaded to update.
     */
    public void requestNotes(boolean isRefresh) {
        if (!loading) {
            JSONObject p = new JSONObject();
            try {
                p.put("p_version", "1");
                p.put("user_id", userId);
                if (bookEntity.contentId != null) {
                    p.put("content_id", bookEntity.contentId);
                } else if (contentId != null) {
                    p.put("content_id", contentId);
                }
                // page_size and page_index go out as strings; onNotesLoaded reads page_index back
                // with optInt, which also parses numeric strings.
                p.put("page_size", pageSize + "");
                if (isRefresh) {
                    hasMore = true;
                    pageIndex = 0;
                    p.put("page_index", pageIndex + "");
                } else {
                    p.put("page_index", (pageIndex + 1) + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BookClubApi.requestDetailNotes(p, handler);
            // Set after the request is handed off and kept true until onNotesLoaded or
            // showNetworkError resets it.
            loading = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_back) {
            finish();
        }
    }

    /**
     * Ends any refresh in progress, shows the network error view with a refresh label, and empties
     * the list.
     */
    public void showNetworkError() {
        loading = false;
        if (null != loadingStateLayout) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (defaultView != null) {
            defaultView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
            defaultView.setImage(R.drawable.icon_network_error);
            defaultView.setVisibility(View.VISIBLE);
        }
        notes.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public void onNotesLoaded(JSONObject request, ArrayList values) {
        loading = false;
        if (null != loadingStateLayout) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (values.size() > 0 && defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
        // With pageSize 20, a page of 12 notes marks the end; a full page of 20 leaves hasMore as
        // it was.
        if (values.size() < pageSize) {
            hasMore = false;
        }
        // A page_index above 0 is a load-more page: for page "3", pageIndex becomes 3 and the
        // notes are appended. Page 0 is a refresh.
        if (request.optInt("page_index") > 0) {
            pageIndex = request.optInt("page_index");
            notes.addAll(values);
        } else {
            if (values.size() == 0) {
                if (defaultView != null) {
                    defaultView.setMessage(getString(R.string.no_notes), "");
                    defaultView.setImage(R.drawable.icon_no_data);
                    defaultView.setVisibility(View.VISIBLE);
                }
            }
            // An empty first page clears the old notes from the list and shows the "no notes"
            // view.
            notes.clear();
            notes.addAll(values);
            // Only a first page is saved here; appended pages never trigger a save.
            CachedList notesCache = new CachedList<>("MainNotesActivity_" + bookEntity.bookId);
            notesCache.setList(notes);
            notesCache.save(MPREpubReader.getInstance().getModelCache());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies a note's book id, name and author into a new BookEntity, with the note's text as
     * bookPerface and its start CFI as last_read_cfi. A null note shows a no-data toast and
     * returns null.
     */
    static BookEntity toBookEntity(MainNotesActivity activity, NotesEntity noteEntity) {
        if (noteEntity == null) {
            activity.showToast(activity.getString(R.string.no_datas));
            return null;
        }
        BookEntity book = new BookEntity();
        book.bookId = noteEntity.book_id;
        book.bookName = noteEntity.book_name;
        book.bookAuthor = noteEntity.book_author;
        book.bookPerface = noteEntity.note_text_content;
        book.last_read_cfi = noteEntity.note_start_cfi;
        return book;
    }
}
