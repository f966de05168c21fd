/*
 * Lists the notes for one marked passage and lets the user reply to a note from an input bar. The
 * note mark's source type picks the mode. For "ISLI", a header shows the editor's picture, name
 * and comment, and pages are posted directly to a server path read from config. Otherwise, notes
 * for the book within the mark's start and end CFI are requested through NoteJsonParser, with a
 * handler. loading is set by loadNotes and cleared only in onNotesLoaded and showNetworkError,
 * while pageIndex, hasMore and noteList hold the paging state. noteChanged becomes the activity
 * result on back press.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter2;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import app.audio.FileUtils;
import app.audio.VoicePlayer;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.SystemUtils;
import http.HttpClient2;
import viewutil.DisplayUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderNotesActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Taken from "bookinfo"; it is read only by the non-ISLI request, for goods_id.
     */
    private LicenseEntity bookLicense;
    /**
     * Taken from "noteMark"; onCreate reads it without a null check, so this screen cannot start
     * without the extra.
     */
    private NoteMarkEntity noteMark;
    private String userId;
    PullToRefreshListView pullListView;
    NoteListAdapter2 adapter;
    private DefaultView emptyView;
    private View headerView;
    View loadingView;
    private ImageView userPicView;
    private ImageLoader imageLoader;

    /**
     * Shared with NoteListAdapter2. onNotesLoaded replaces or appends to it, and showNetworkError
     * empties it.
     */
    ArrayList noteList = new ArrayList();
    /**
     * Raised only by a response whose page_index is above 0; loadNotes(false) asks for pageIndex +
     * 1, so pages 0, 1, 2 follow one another.
     */
    public int pageIndex = 0;
    /**
     * A response with fewer than 10 notes ends paging.
     */
    private int pageSize = 10;
    boolean loading = false;
    boolean hasMore = true;
    EditText commentEdit;
    View inputLayout;
    /**
     * The note that a reply from the input bar is attached to. It starts as null, and the send
     * path reads its note_id.
     */
    NotesEntity selectedNote = null;
    /**
     * Becomes RESULT_OK on back press and RESULT_CANCELED otherwise.
     */
    public boolean noteChanged = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_more_notes);
        Serializable bookinfo = getIntent().getSerializableExtra("bookinfo");
        bookLicense = bookinfo == null ? null : (LicenseEntity) bookinfo;
        Parcelable notemark = getIntent().getParcelableExtra("noteMark");
        noteMark = notemark == null ? null : (NoteMarkEntity) notemark;
        userId = CommonUtils.getSessionValue();
        imageLoader = new ImageLoader(this, 0, 0);
        int width = getResources().getDimensionPixelSize(R.dimen.icon_width);
        imageLoader.setImageSize(width, width);
        imageLoader.setDefaultImage(R.drawable.default_people_img);
        getNeightModeData();

        ((TextView)findViewById(R.id.back_text)).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.my_note);

        ((ImageView)findViewById(R.id.chat_attachment)).setVisibility(View.GONE);
        pullListView = (PullToRefreshListView) findViewById(R.id.note_list);
        emptyView = (DefaultView) findViewById(R.id.recent_defualt_view);
        View loadmore = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingView = loadmore.findViewById(R.id.loading_state_layout);
        loadingView.setVisibility(View.GONE);
        // The footer is added with isSelectable false, so the spinner row is not clickable as an
        // item.
        pullListView.getRefreshableView().addFooterView(loadmore, null, false);
        adapter = new NoteListAdapter2(this, noteList);
        if (noteMark.noteSrcType.equals("ISLI")) {
            headerView = LayoutInflater.from(this).inflate(R.layout.reader_note_header, null);
            userPicView = (ImageView)headerView.findViewById(R.id.user_pic);
            imageLoader.displayImage(DisplayUtils.getImageUrl(noteMark.isliEditorUrl), userPicView, null);
            ((TextView)headerView.findViewById(R.id.name)).setText(noteMark.isliEditorName);
            ((TextView)headerView.findViewById(R.id.comment)).setText(noteMark.isliEditorText);
            // The header is added before setAdapter below, which older ListView versions require.
            pullListView.getRefreshableView().addHeaderView(headerView);
        }
        if (noteMark.noteSrcType.equals("ISLI")) {
            adapter.setIsliMode();
        }
        pullListView.setAdapter(adapter);
        pullListView.setShowIndicator(false);
        pullListView.setOnScrollListener(new LoadMoreListener(this, 13));
        // Pull-to-refresh and scroll-to-end are both routed to helper objects that carry this
        // activity.
        pullListView.setOnRefreshListener(new MultiCallbackHandler(this, 25));
        inputLayout = findViewById(R.id.note_input);
        commentEdit = (EditText)inputLayout.findViewById(R.id.content_edit);
        ((TextView)inputLayout.findViewById(R.id.comment_btn_send)).setOnClickListener(this);

        if (!noteMark.noteSrcType.equals("ISLI")) {
            // Row clicks are wired only outside ISLI mode; in ISLI mode rows get no item click
            // listener.
            pullListView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 21));
        }
        setMask();
        // Makes sure the per-user folder under noteSoundDir exists, creating any missing parent
        // folders too.
        File notes = new File(AppEnvironment.noteSoundDir + userId + File.separator);
        if (!notes.exists())
            notes.mkdirs();

        ((TextView)findViewById(R.id.btn_pic)).setOnClickListener(this);
        ((TextView)findViewById(R.id.btn_carm)).setOnClickListener(this);
        // Registers for one refresh action; onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter("action_refrash_notes");
        FileUtils.registerReceiver(this, refreshReceiver, intentFilter);

        // The first page is always requested here; refrash=true starts from page 0.
        loadNotes(true);
        MPREpubReader.getInstance().addActivity(this);
    }

    public void loadNotes(boolean refrash) {
        // While a request is pending, further calls do nothing.
        if (loading == false) {
            JSONObject request = new JSONObject();
            if (noteMark.noteSrcType.equals("ISLI")) {
                try {
                    request.put("user_id", userId);
                    request.put("p_version", "1");
                    request.put("page_size", ""+pageSize);
                    request.put("isli_source_id", noteMark.isliId);

                    if (refrash) {
                        hasMore = true;
                        pageIndex = 0;
                        request.put("page_index", ""+pageIndex);
                    } else {
                        // Asks for the page after the last confirmed one; pageIndex itself changes
                        // only when the response arrives.
                        request.put("page_index", ""+(pageIndex+1));
                    }
                    // The endpoint is the server base URL plus a path read from config, and the
                    // body is the request's JSON text.
                    String url = AppEnvironment.serverUrl+ SystemUtils.getConfigProperty("url.killer.reader.isli.gettargets");
                    HttpClient2.post(new CallbackDispatcher(request, 4, this), url, request.toString(), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    request.put("user_id", userId);
                    request.put("page_size", ""+pageSize);
                    request.put("p_version", "1");
                    request.put("goods_id", bookLicense.bookId);
                    request.put("start_cfi", noteMark.startCFIStr);
                    request.put("end_cfi", noteMark.endCFIStr);
                    // The non-ISLI request sends the book id and the mark's CFI range together
                    // with type "2".
                    request.put("type", "2");

                    if (refrash) {
                        hasMore = true;
                        pageIndex = 0;
                        request.put("page_index", ""+pageIndex);
                    } else {
                        request.put("page_index", ""+(pageIndex+1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The parser gets only a weak reference to the handler, so it does not keep the
                // handler reachable by itself.
                NoteJsonParser.requestNoteListWithType(request, new WeakReference<>(handler));
            }
            // Set in both modes once the call is made, which blocks more loads until a response or
            // an error clears it.
            loading = true;
        }
    }

    /**
     * Kept in a field because the parser holds it only weakly; this strong reference keeps it
     * reachable while the activity exists.
     */
    private Handler handler = new ActivityMessageHandler(this, 22);

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Hide the soft keyboard when the touch falls outside the focused EditText
            boolean shouldHideInput = false;
            if (v != null && (v instanceof EditText)) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                // Strict bounds: a touch exactly on the field's edge counts as outside and hides
                // the keyboard.
                if (!(ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom)) {
                    shouldHideInput = true;
                }
            }
            if (shouldHideInput) {
                if (v != null) {
                    v.clearFocus();
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (v != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // Always handed on, so the touch still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch(requestCode) {
                // A note saved from the add-note screen marks the list as changed and reloads it
                // from page 0.
                case 4607:
                    noteChanged = true;
                    loadNotes(true);
                    break;
                // This result carries the row index in "position" (0 if absent) and marks that
                // note as shared. data must be non-null and the index must lie inside noteList.
                case 5:
                    int position = data.getIntExtra("position", 0);
                    ((NotesEntity)noteList.get(position)).share_flag = "1";
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's player, if one exists, before the screen goes.
        if (adapter != null && adapter.getPlayer() != null) {
            adapter.getPlayer().release();
        }
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Stops all playback whenever the screen leaves the foreground.
        VoicePlayer.getInstance().stopAll();
    }

    public void onBackPressed() {
        // Set before finish so that the caller's onActivityResult receives it.
        if (noteChanged)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_text:
                onBackPressed();
                break;
            case R.id.comment_btn_send:
                // Only an exactly empty string is rejected; text of spaces alone is sent.
                if("".equals(commentEdit.getText().toString())) {
                    showToast(getString(R.string.content_notnull));
                } else {
                    String content = commentEdit.getText().toString();
                    JSONObject request = new JSONObject();
                    try {
                        request.put("user_id", userId);
                        request.put("note_comment_content", ""+content);
                        // selectedNote must be non-null here, or building the request fails.
                        request.put("note_id", selectedNote.note_id);
                        // Both parent ids are sent as "-1" for every reply from this bar.
                        request.put("p_note_user_id", "-1");
                        request.put("p_note_comment_id", "-1");
                        request.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The response goes to an ActivityCallback; the edit box is not cleared here.
                    NoteJsonParser.requestReplayNote(request, new ActivityCallback(this, 18));
                }
                // The keyboard is hidden whether or not a reply was sent.
                DisplayUtils.hideKeyboard(v);
                break;
            default:
                break;
        }
    }

    public void onNotesLoaded(JSONObject jsonObject, ArrayList responseList) {
        // Cleared first, so the next scroll or pull can request again.
        loading = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
        // The empty view is hidden only when this page brought notes; otherwise the check below
        // decides.
        if (responseList.size() > 0)
            emptyView.setVisibility(View.GONE);
        // With pageSize 10, a page of 10 keeps hasMore true and a page of 4 sets it false.
        if (responseList.size() < pageSize) {
            hasMore = false;
        }
        // optInt gives 0 when page_index is missing, so such a response replaces the list. A
        // positive index appends the notes and becomes the new pageIndex.
        if (jsonObject.optInt("page_index") > 0) {
            pageIndex =  jsonObject.optInt("page_index");
            noteList.addAll(responseList);
        } else {
            noteList.clear();
            noteList.addAll(responseList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An empty list shows the full empty view with a message that depends on the source type;
        // with no else branch, a non-empty list relies on the hide above.
        if (noteList.size() == 0) {
            if (noteMark.noteSrcType.equals("ISLI")) {
                emptyView.setMessage(getString(R.string.no_isli),"");
            } else {
                emptyView.setMessage(getString(R.string.no_notes),"");
            }
            emptyView.setImage(R.drawable.icon_no_data);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showNetworkError() {
        loading = false;
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (pullListView!= null)
            pullListView.onRefreshComplete();
        // On a network error the empty view shows a refresh label and the list is emptied, so no
        // stale notes stay on screen.
        emptyView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
        emptyView.setImage(R.drawable.icon_network_error);
        emptyView.setVisibility(View.VISIBLE);
        noteList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The field initialiser runs before onCreate, so the receiver exists when onCreate registers
     * it.
     */
    public BroadcastReceiver refreshReceiver = new ActivityBroadcastReceiver(this, 20);

    /**
     * Takes the activity as an argument and hides the input bar only when it is visible, so a bar
     * that is already GONE or INVISIBLE keeps its state.
     */
    static void hideInputLayout(ReaderNotesActivity readerNotesActivity) {
        if (readerNotesActivity.inputLayout.getVisibility() == View.VISIBLE)
            readerNotesActivity.inputLayout.setVisibility(View.GONE);
    }
}
