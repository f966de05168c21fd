/*
 * Lists the books the user has written notes in as a pull-to-refresh grid, loaded page by page.
 * With a network, loadNotes asks ReaderRequests.getMyNotes for a page and sets requesting.
 * onNotesLoaded parses the "status" array, appends or replaces notesList, caches the first page
 * under a session-specific key and shows or hides the empty view. Without a network at start an
 * ActivityLoadTask runs instead, and onNetworkConnected later reloads page 0. notesList is the
 * list NotesAdapter was built with, so every change is made in place and followed by
 * notifyDataSetChanged.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.NotesAdapter;
import app.audio.VoicePlayer;
import app.bookclub.ReaderRequests;
import app.settings.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to 0 in the static block.
     */
    public static final int defaultFlag;
    private View noteLayout;
    private Context context;
    Intent launchIntent;
    /**
     * Passed to getMyNotes; loadNotes clears it whenever notesList already holds items.
     */
    boolean forceRefresh;
    /**
     * Sent as page_size; a non-empty page shorter than 15 marks the last page.
     */
    private int pageSize = 15;
    DefaultView defaultView;
    /**
     * Last page merged; a load-more asks for pageIndex + 1.
     */
    public int pageIndex = 0;
    boolean hasMore = true;
    /**
     * Guard against overlapping requests, cleared at the start of onNotesLoaded.
     */
    boolean requesting = false;
    ArrayList notesList;
    NotesAdapter notesAdapter;
    private Handler responseHandler = new ActivityMessageHandler(this, 15);
    PullToRefreshGridView noteGridView;
    View loadingView;
    private ReaderRequests dataRepository;
    private ActivityLoadTask offlineNotesTask;

    /**
     * Requests a page of notes. A refresh resets hasMore and pageIndex and asks for "0", while a
     * load-more with pageIndex 2 asks for "3". Nothing is sent while requesting is true.
     */
    final void loadNotes(boolean refresh) {
        if (!this.requesting) {
            JSONObject params = new JSONObject();

            try {
                AppPrefs.getInstance().getClass();
                params.put("user_id", AppPrefs.getUserId());
                params.put("p_version", "1");
                params.put("page_size", this.pageSize + "");
                if (refresh) {
                    this.hasMore = true;
                    this.pageIndex = 0;
                    params.put("page_index", "" + this.pageIndex);
                } else {
                    params.put("page_index", "" + (this.pageIndex + 1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Once notes are on screen, forceRefresh is turned off before the request is made.
            if (this.notesList != null && this.notesList.size() > 0) {
                this.forceRefresh = false;
            }

            this.dataRepository.getClass();
            ReaderRequests.getMyNotes(this.forceRefresh, params, this.responseHandler);
            this.requesting = true;
        }

    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                this.finish();
            default:
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mynote_dialog);
        this.noteLayout = this.findViewById(R.id.notelayout);
        // The weak reference is read back at once, so context is this activity itself.
        this.context = (Context) (new WeakReference(this)).get();
        this.loadingView = this.findViewById(R.id.loading);
        TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBar.findViewById(R.id.titlebar_back).setOnClickListener(this);
        TextView titleText = (TextView) titleBar.findViewById(R.id.titlebar_text);
        titleText.setText(R.string.rb_notes);
        titleBar.setMidImageVisibility(View.GONE);
        titleBar.setRightTextVisibility(View.GONE);
        this.defaultView = (DefaultView) this.findViewById(R.id.defaultview);
        this.noteGridView = (PullToRefreshGridView) this.findViewById(R.id.note_list);
        this.notesList = new ArrayList();
        // The adapter shares notesList, which is why the list is never reassigned.
        this.notesAdapter = new NotesAdapter(this.context, this.notesList);
        this.noteGridView.setAdapter(this.notesAdapter);
        this.dataRepository = ReaderRequests.getInstance();
        this.noteGridView.setShowIndicator(false);
        this.noteGridView.setOnScrollListener(new LoadMoreListener(this, 7));
        this.noteGridView.setOnRefreshListener(new MultiCallbackHandler(this, 18));
        this.noteGridView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 17));
        if (!this.hasNetwork()) {
            // without a network the notes are read from the local cache
            if (this.offlineNotesTask == null) {
                ActivityLoadTask task = new ActivityLoadTask(this);
                this.offlineNotesTask = task;
                task.execute(new Void[0]);
            }
        } else {
            this.loadNotes(true);
        }

        // Registered with the application here and removed again in onDestroy.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        MPREpubReader.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // Empties the grid before a pull-to-refresh reloads page 0.
    static void clearNotes(MyNotesActivity activity) {
        activity.notesList.clear();
        activity.notesAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onNetworkConnected() {
        super.onNetworkConnected();
        // Reloads page 0 when the network comes back; the call is ignored while a request is still
        // in flight.
        this.loadNotes(true);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Turns off auto-play and stops every player when the screen leaves view, so no note audio
        // keeps playing.
        VoicePlayer.getInstance().autoPlay = false;
        VoicePlayer.getInstance().stopAll();
    }

    static {
        defaultFlag = 0;
    }

    /**
     * Handles a notes response for the given request. It hides the loading view, clears
     * requesting, parses each item's goods_id, book_name, goods_cover and my_note_count, then
     * merges the notes or shows the empty state. The grid and adapter are refreshed in every case.
     */
    public final void onNotesLoaded(JSONObject request, String data) {
        this.loadingView.setVisibility(View.GONE);
        this.requesting = false;
        this.dataRepository.getClass();
        List notes;
        if (TextUtils.isEmpty(data)) {
            notes = null;
        } else {
            ArrayList parsed = new ArrayList();

            try {
                JSONArray status = new JSONObject(data).optJSONArray("status");
                // A response without a "status" array gives an empty list, which takes the
                // no-notes branch below.
                if (status != null) {
                    for (int index = 0; index < status.length(); ++index) {
                        JSONObject item = status.optJSONObject(index);
                        NotesEntity entity = new NotesEntity();
                        entity.book_id = item.optString("goods_id");
                        entity.bookName = item.optString("book_name");
                        entity.bookImage = item.optString("goods_cover");
                        entity.mynoteCount = item.optString("my_note_count");
                        parsed.add(entity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            notes = parsed;
        }

        if (notes != null && notes.size() > 0) {
            this.defaultView.setVisibility(View.GONE);
            // With pageSize 15, a page of 9 notes ends paging.
            if (notes.size() < this.pageSize) {
                this.hasMore = false;
            }

            // pageIndex advances only when a later page actually returns notes.
            if (request.optInt("page_index") > 0) {
                this.pageIndex = request.optInt("page_index");
                this.notesList.addAll(notes);
            } else {
                this.notesList.clear();
                this.notesList.addAll(notes);
            }

            // only the first page is kept in the cache
            if (request.optInt("page_index") == 0) {
                String sessionValue = CommonUtils.getSessionValue();
                // The session value is appended to the key, so notes cached under one session are
                // stored under a different key from another session's.
                String cacheKey = "key_my_notes".concat(sessionValue);
                CachedList cachedList = new CachedList(cacheKey);
                // Only this first page is written to the cache, not the pages appended after it.
                cachedList.setList(notes);
                cachedList.save(MPREpubReader.getInstance().getModelCache());
            }
        } else {
            // An empty or unreadable response ends paging. For page 0 it also clears the grid and
            // shows the no-notes view, while an empty later page leaves the loaded notes in place.
            this.hasMore = false;
            if (request.optInt("page_index") <= 0) {
                String message = this.getResources().getString(R.string.no_note_messages);
                String hint = this.getResources().getString(R.string.no_note_messages_);
                this.defaultView.setMessage(message, hint);
                this.defaultView.setImage(R.drawable.icon_note);
                this.defaultView.setVisibility(View.VISIBLE);
                this.notesList.clear();
            }
        }

        if (this.noteGridView != null) {
            this.noteGridView.onRefreshComplete();
        }

        if (this.notesAdapter != null) {
            this.notesAdapter.notifyDataSetChanged();
        }

    }
}
