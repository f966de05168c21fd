/*
 * Shows the notes attached to one ISLI-linked passage of a book as a pull-to-refresh list, with a
 * header row for the source text and a footer spinner row. onCreate reads the book licence and
 * note mark from the launching intent, builds the list and asks for the first page through
 * loadNotes. The shared loading flag is set by loadNotes and cleared only by onNotesLoaded or
 * showNetworkError, so only one request runs at a time. pageIndex, hasMore and noteList carry the
 * paging state between those calls. A note added through AddNoteActivity, or either of the two
 * registered refresh broadcasts, can bring a reload, and noteChanged becomes the result returned
 * on back press.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter4;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import app.audio.FileUtils;
import app.audio.VoicePlayer;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderIsliActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the "bookinfo" extra; when it is null the list gets no adapter, no listeners and
     * no request, and only the empty view shows.
     */
    private LicenseEntity bookLicense;
    /**
     * Taken from the "noteMark" extra; it supplies the ISLI id, the source type and the header
     * text, and loadNotes reads it without a null check.
     */
    private NoteMarkEntity noteMark;
    private String userId;
    PullToRefreshListView pullListView;
    private TextView editTextView;
    NoteListAdapter4 adapter;
    private DefaultView emptyView;
    View loadingView;
    private View headerView;

    private DefaultView headerEmptyView;
    private ImageLoader imageLoader;
    private TextView sourceText;
    TextView totalText;
    /**
     * The adapter is built on this same list, so changing it here and then calling
     * notifyDataSetChanged is how the rows update.
     */
    private ArrayList noteList = new ArrayList();
    /**
     * Last page index confirmed by a response. Only onNotesLoaded raises it, and only when the
     * response's page_index is above 0, so after the first page it stays 0 and the next
     * loadNotes(false) asks for page 1.
     */
    public int pageIndex = 0;
    /**
     * Sent as page_size and also used as the hasMore threshold: a response with fewer than 20
     * items marks the last page.
     */
    private int pageSize = 20;
    /**
     * Set when a request goes out and cleared only by onNotesLoaded or showNetworkError; while it
     * is set, loadNotes does nothing.
     */
    boolean loading = false;
    boolean hasMore = true;
    int selectedIndex;
    /**
     * Set when AddNoteActivity returns a result other than cancelled; onBackPressed turns it into
     * RESULT_OK.
     */
    public boolean noteChanged = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isli_layout);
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
        ((TextView)findViewById(R.id.isli_add)).setOnClickListener(this);
        pullListView = (PullToRefreshListView) findViewById(R.id.note_list);
        emptyView = (DefaultView) findViewById(R.id.recent_defualt_view);
        // The footer is added with isSelectable false, so taps on the spinner row are not treated
        // as item clicks.
        View loadmore = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingView = loadmore.findViewById(R.id.loading_state_layout);
        // Hidden from the start; onNotesLoaded and showNetworkError hide it again after each load.
        loadingView.setVisibility(View.GONE);
        pullListView.getRefreshableView().addFooterView(loadmore, null, false);

        headerView = LayoutInflater.from(this).inflate(R.layout.reader_isli_head, null);
        sourceText = (TextView) headerView.findViewById(R.id.isli_source);
        totalText = (TextView)headerView.findViewById(R.id.isli_total);
        headerEmptyView = (DefaultView) headerView.findViewById(R.id.recent_defualt_view1);
        editTextView = (TextView)headerView.findViewById(R.id.edit_text);

        ((TextView)headerView.findViewById(R.id.isli_introduce)).setOnClickListener(this);
        // The header is a list row, so it scrolls with the notes; showNetworkError hides it and
        // onNotesLoaded shows it again.
        pullListView.getRefreshableView().addHeaderView(headerView);
        pullListView.setShowIndicator(false);
        if (bookLicense != null) {
            adapter = new NoteListAdapter4(this, noteList, bookLicense.bookId);
            pullListView.setAdapter(adapter);
            setMask();

            pullListView.setOnScrollListener(new LoadMoreListener(this, 12));
            pullListView.setOnRefreshListener(new MultiCallbackHandler(this, 24));
            // Makes sure the per-user folder under noteSoundDir exists; mkdirs also creates any
            // missing parent folders.
            File notes = new File(AppEnvironment.noteSoundDir + userId + File.separator);
            if (!notes.exists())
                notes.mkdirs();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Both actions go to the same receiver, which onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter("action_refrash_notes");
        intentFilter.addAction("action_refrash_notes_delete");
        FileUtils.registerReceiver(this, refreshReceiver, intentFilter);

        // A first page is requested only when there is a book licence; refrash=true starts from
        // page 0.
        if (bookLicense != null)
            loadNotes(true);
        // Adds the activity to the app-wide activity list; onDestroy removes it again.
        MPREpubReader.getInstance().addActivity(this);
    }

    /**
     * Sends one page request. refrash=true resets to page 0 and clears hasMore, while false asks
     * for the next page. Only the "ISLI" source type sends anything, and loading is set only
     * when a request goes out. noteMark must be non-null here.
     */
    public void loadNotes(boolean refrash) {
        if (loading == false) {
            JSONObject request = new JSONObject();
            // For any other source type loading stays false, and the check below just ends the
            // pull-to-refresh.
            if (noteMark.noteSrcType.equals("ISLI")) {
                try {
                    request.put("user_id", userId);
                    request.put("p_version", "1");
                    request.put("page_size", "" + pageSize);
                    request.put("isli_source_id", noteMark.isliId);

                    if (refrash) {
                        hasMore = true;
                        pageIndex = 0;
                        request.put("page_index", "" + pageIndex);
                    } else {
                        // Asks for the page after the last confirmed one without changing
                        // pageIndex, which advances only when that page's response arrives.
                        request.put("page_index", "" + (pageIndex + 1));
                    }
                    // Set before sending, so another scroll or pull during the request is ignored.
                    loading = true;
                    NoteJsonParser.requestIsliList(request, new CallbackDispatcher(request, 3, this));
                } catch (JSONException e) {
                    // The put failed before anything was sent, so the flag is cleared and the
                    // check below ends the refresh indicator.
                    loading = false;
                    e.printStackTrace();
                }
            }
            // When no request went out, end any pull-to-refresh in progress.
            if (!loading && pullListView != null)
                pullListView.onRefreshComplete();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Hide the soft keyboard when the touch falls outside the focused EditText
            boolean shouldHideInput = false;
            // Only a focused EditText can cause hiding; when any other view has focus the touch
            // passes straight through.
            if (v != null && (v instanceof EditText)) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                // The comparisons are strict, so a touch exactly on the field's edge counts as
                // outside. For example, with left 0 and width 300, x=150 keeps the keyboard open
                // and x=300 hides it.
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
        // The event is always passed on, so the touch still reaches the view under it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch(requestCode) {
                // 4607 is the request code onClick uses to start AddNoteActivity. A saved note
                // marks the list as changed and reloads it from page 0, while the results for 4145
                // and 4369 fall through to default.
                case 4607:
                    noteChanged = true;
                    loadNotes(true);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (adapter != null && adapter.getPlayer()!= null) {
            adapter.getPlayer().release();
        }
        // refreshReceiver is set by a field initialiser, so it is never null here, and onCreate
        // registered it.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        MPREpubReader.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Stops all playback whenever the screen leaves the foreground, not only when it is
        // destroyed.
        VoicePlayer.getInstance().stopAll();
    }

    public void onBackPressed() {
        // The result must be set before finish so that the caller's onActivityResult receives it.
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
            case R.id.isli_add:
                // A user matching id "3" is sent to log in and one matching "5" to bind a phone,
                // each started for a result. Only other users reach the add-note screen.
                if (CommonUtils.isCurrentUserId("3")) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    startActivityForResult(new Intent(this, BindingPhoneOtherActivity.class), 4369);
                } else {
                    Intent intent = new Intent(this, AddNoteActivity.class);

                    intent.putExtra("bookinfo", bookLicense);
                    // The cast picks the Parcelable overload of putExtra, which matches
                    // getParcelableExtra in onCreate.
                    intent.putExtra("noteMark", (Parcelable) noteMark);
                    startActivityForResult(intent, 4607);
                }

                break;
            case R.id.isli_introduce:
                startActivity(new Intent(this, IsLIIntroduceActivity.class));
                break;
            default:
                break;
        }
    }

    public void onNotesLoaded(JSONObject jsonObject, ArrayList responseList) {
        // Cleared first, so the next scroll or pull can send a request again.
        loading = false;
        emptyView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
        // With pageSize 20, a page of 20 keeps hasMore true and a page of 7 sets it false. A full
        // last page leaves hasMore true until an empty page comes back.
        if (responseList.size() < pageSize) {
            hasMore = false;
        }
        // optInt gives 0 when page_index is missing, so such a response counts as a first page and
        // replaces the list. A positive index appends the items and becomes the new pageIndex.
        if (jsonObject.optInt("page_index") > 0) {
            pageIndex = jsonObject.optInt("page_index");
            noteList.addAll(responseList);
        } else {
            noteList.clear();
            noteList.addAll(responseList);
        }
        if (adapter != null) {
            if (noteMark != null && !TextUtils.isEmpty(noteMark.getText())) {
                sourceText.setText(noteMark.getText());
                editTextView.setText(noteMark.isliEditorText);
            } else {
                sourceText.setText("");
            }
            adapter.notifyDataSetChanged();
            // Only a first page scrolls back to the top; appended pages keep the scroll position.
            if (jsonObject.optInt("page_index") == 0)
                pullListView.getRefreshableView().setSelection(0);
        }
        // The empty message goes into the header's own view, so the header and its source text
        // stay visible above it.
        if (noteList.size() == 0) {
            if (noteMark.noteSrcType.equals("ISLI")) {
                headerEmptyView.setMessage(getString(R.string.no_isli), "");
            } else {
                headerEmptyView.setMessage(getString(R.string.no_notes), "");
            }
            headerEmptyView.setImage(R.drawable.icon_no_data);
            headerEmptyView.setVisibility(View.VISIBLE);
        } else if (noteList.size() > 0)
            headerEmptyView.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        loading = false;
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (pullListView != null)
            pullListView.onRefreshComplete();
        // On a network error the whole area changes: the full-size empty view shows with a refresh
        // label, the header is hidden and the list is emptied.
        emptyView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
        emptyView.setImage(R.drawable.icon_network_error);
        emptyView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        noteList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The field initialiser runs before onCreate, so the receiver already exists when onCreate
     * registers it.
     */
    public BroadcastReceiver refreshReceiver = new ActivityBroadcastReceiver(this, 19);
}
