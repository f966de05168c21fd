/*
 * Shows a paged, pull-to-refresh list of one book's notes, filtered by the note type and start/end
 * CFI from the launching intent, and lets the user post a comment on a note. loadNotes builds the
 * request and passes NoteJsonParser a weak reference to responseHandler. Replies come back through
 * onNotesLoaded or showNetworkError, and both clear the loading flag so the next request can go
 * out. The list state (notes, pageIndex, hasMore) is shared with the scroll, pull-to-refresh and
 * broadcast handlers attached in onCreate. On back, dataChanged decides whether the caller
 * receives RESULT_OK.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherReaderNotesActivity extends BaseActivity implements
        View.OnClickListener {

    PullToRefreshListView notesListView;
    NoteListAdapter2 notesAdapter;
    View loadingStateView;
    /**
     * Rows shown by notesAdapter; the adapter is built over this same list, so it is changed in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    ArrayList notes = new ArrayList();
    private LicenseEntity licenseInfo;
    /**
     * Index of the last page merged into notes; a refresh resets it to 0, and onNotesLoaded takes
     * the server's page_index for later pages.
     */
    public int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Set once a request is sent and cleared by either reply path, so loadNotes ignores calls
     * while a request is in flight.
     */
    boolean loading = false;
    /**
     * Becomes false once a reply holds fewer than pageSize notes; loadNotes(true) sets it back to
     * true.
     */
    boolean hasMore = true;
    View noteInputView;
    EditText commentEdit;
    NotesEntity selectedNote = null;
    /**
     * Set when request code 4607 returns; onBackPressed turns it into RESULT_OK for the caller.
     */
    public boolean dataChanged = false;
    private String userId;
    private ImageLoader imageLoader;
    private Handler responseHandler = new ActivityMessageHandler(this, 19);
    private DefaultView emptyView;
    private String noteType, startCfi, endCfi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_more_notes);

        Object intentValue = getIntent().getSerializableExtra("bookinfo");
        // The extra may be absent, which leaves licenseInfo null; loadNotes reads
        // licenseInfo.bookId, so a book must be supplied.
        licenseInfo = intentValue == null ? null : (LicenseEntity) intentValue;
        noteType = getIntent().getStringExtra("type");
        startCfi = getIntent().getStringExtra("start_cfi");
        endCfi = getIntent().getStringExtra("end_cfi");
        getNeightModeData();

        userId = AppPrefs.getInstance().getUserId();

        imageLoader = new ImageLoader(this, 0, 0);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_width);
        imageLoader.setImageSize(iconSize, iconSize);
        imageLoader.setDefaultImage(R.drawable.default_people_img);

        TextView backText = (TextView) findViewById(R.id.back_text);
        TextView title = (TextView) findViewById(R.id.title);
        backText.setOnClickListener(this);
        RelativeLayout tableTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        LinearLayout root = (LinearLayout) findViewById(R.id.root_view);

        ImageView shareIcon = (ImageView) findViewById(R.id.chat_attachment);
        shareIcon.setVisibility(View.GONE);

        notesListView = (PullToRefreshListView) findViewById(R.id.note_list);
        emptyView = (DefaultView) findViewById(R.id.recent_defualt_view);
        View loadingMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingStateView = loadingMoreView.findViewById(R.id.loading_state_layout);
        loadingStateView.setVisibility(View.GONE);
        // The footer is added before setAdapter and is not selectable; only its inner
        // loading_state_layout is toggled later, and it starts hidden.
        notesListView.getRefreshableView().addFooterView(loadingMoreView, null, false);
        notesAdapter = new NoteListAdapter2(this, notes);
        notesListView.setAdapter(notesAdapter);
        notesListView.setShowIndicator(false);
        notesListView.setOnScrollListener(new LoadMoreListener(this, 10));
        notesListView.setOnRefreshListener(new MultiCallbackHandler(this, 21));

        noteInputView = findViewById(R.id.note_input);
        commentEdit = (EditText) noteInputView.findViewById(R.id.content_edit);
        TextView commentSendBtn = (TextView) noteInputView
                .findViewById(R.id.comment_btn_send);
        commentSendBtn.setOnClickListener(this);

        // 创建语音目录
        File dir = new File(AppEnvironment.noteSoundDir + userId
                + File.separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        ((TextView) findViewById(R.id.btn_pic))
                .setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_carm))
                .setOnClickListener(this);

        notesListView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 19));

        //设置夜间模式相关信息
        setMask();

        IntentFilter intentFilterreder = new IntentFilter(
                "action_refrash_notes");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        FileUtils.registerReceiver(this,
                refreshReceiver, intentFilterreder);
        // The first load is a refresh, so it asks for page_index "0".
        loadNotes(true);

        MPREpubReader.getInstance().addActivity(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 5:
                    NotesEntity note;
                    // Reads the list position sent back by the started screen, defaulting to 0,
                    // and marks that note as shared before redrawing the list.
                    int index = data.getIntExtra("position", 0);

                    note = (NotesEntity) notes.get(index);
                    note.share_flag = "1";

                    notesAdapter.notifyDataSetChanged();
                    break;
                case 4607:
                    dataChanged = true;
                    // The notes were changed elsewhere, so the list is reloaded from page 0 and
                    // the change is reported when the user leaves.
                    loadNotes(true);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_text) {
            onBackPressed();

        } else if (id == R.id.comment_btn_send) {
            // 发送评论
            if ("".equals(commentEdit.getText().toString())) {
                showToast(getString(R.string.content_notnull));
            } else {
                String commentContent = commentEdit.getText().toString();
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("user_id", userId);
                    jobj.put("note_comment_content", commentContent + "");
                    // The comment targets selectedNote. The -1 parent IDs send it as a direct
                    // comment on the note rather than as a reply to another comment.
                    jobj.put("note_id", selectedNote.note_id);
                    jobj.put("p_note_user_id", "-1");
                    jobj.put("p_note_comment_id", "-1");
                    jobj.put("p_version", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NoteJsonParser.requestReplayNote(jobj,
                        new ActivityCallback(this, 17));
            }
            // The keyboard is hidden after a send attempt, whether or not the text passed the
            // empty check.
            DisplayUtils.hideKeyboard(v);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so list and
        // button clicks still work while the keyboard is closed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // 点击其它区域，关闭输入框以及清空焦点
                if (v != null) {
                    v.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (v != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Example: a box at left 20, top 100, 200 wide and 40 high keeps the keyboard for x
     * strictly between 20 and 220 and y strictly between 100 and 140. A touch exactly on an edge
     * counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {

        // Releases the adapter's action helper before the screen goes away; the adapter or the
        // helper may be absent.
        if (notesAdapter != null && notesAdapter.getActionHelper() != null) {
            notesAdapter.getActionHelper().release();
        }
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every clip in the shared VoicePlayer so note audio does not keep playing once the
        // screen is hidden.
        VoicePlayer.getInstance().stopAll();
    }

    /**
     * The reply path for a failed load: it stops both loading indicators, empties the list and
     * shows the network error page with a refresh label.
     */
    public final void showNetworkError() {
        loading = false;
        if (loadingStateView != null) {
            loadingStateView.setVisibility(View.GONE);
        }

        if (notesListView != null) {
            notesListView.onRefreshComplete();
        }
        //网络异常
        emptyView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
        emptyView.setImage(R.drawable.icon_network_error);
        emptyView.setVisibility(View.VISIBLE);
        notes.clear();
        if (notesAdapter != null) {
            notesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The parameter notes shadows the field. The size checks just below look at the page that just
     * arrived, while the final empty check looks at the merged this.notes.
     */
    public final void onNotesLoaded(JSONObject response, ArrayList notes) {
        loading = false;
        if (loadingStateView != null) {
            loadingStateView.setVisibility(View.GONE);
        }

        if (notesListView != null) {
            notesListView.onRefreshComplete();
        }

        if (notes.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        // Example with pageSize 10: a reply of 4 notes sets hasMore to false, and a reply of
        // exactly 10 leaves it true.
        if (notes.size() < pageSize) {
            hasMore = false;
        }
        // A page_index above 0 appends this page and records its index. A missing or 0 page_index
        // (optInt gives 0) replaces the whole list, as after a refresh.
        if (response.optInt("page_index") > 0) {
            pageIndex = response.optInt("page_index");
            this.notes.addAll(notes);
        } else {
            this.notes.clear();
            this.notes.addAll(notes);
        }
        if (notesAdapter != null) {
            notesAdapter.notifyDataSetChanged();
        }
        if (this.notes.size() == 0) {
            //暂无笔记
            emptyView.setMessage(getString(R.string.no_notes), "");
            emptyView.setImage(R.drawable.icon_no_data);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: with pageIndex 2, loadNotes(false) asks for page_index "3" and page_size "10".
     * loadNotes(true) resets pageIndex and hasMore and asks for "0".
     */
    public final void loadNotes(boolean isRefresh) {
        if (!loading) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("p_version", "1");
                jobj.put("user_id", userId);
                jobj.put("goods_id", licenseInfo.bookId);
                jobj.put("type", noteType);
                jobj.put("start_cfi", startCfi);
                jobj.put("end_cfi", endCfi);
                if (isRefresh) {
                    hasMore = true;
                    pageIndex = 0;
                    jobj.put("page_index", "" + pageIndex);
                } else {
                    jobj.put("page_index", "" + (pageIndex + 1));
                }
                jobj.put("page_size", "" + pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a weak reference to the handler is passed, so a pending request does not hold
            // the activity in memory.
            NoteJsonParser.requestNoteListWithType(jobj,
                    new WeakReference<>(responseHandler));
            loading = true;
        }
    }

    public BroadcastReceiver refreshReceiver = new ActivityBroadcastReceiver(this, 15);

    /**
     * Static helper, so code outside the instance can close the comment input panel; it only hides
     * the panel when it is visible.
     */
    static void hideNoteInput(OtherReaderNotesActivity activity) {
        if (activity.noteInputView.getVisibility() == View.VISIBLE) {
            activity.noteInputView.setVisibility(View.GONE);
        }
    }
}
