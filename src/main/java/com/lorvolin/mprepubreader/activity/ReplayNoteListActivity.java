/*
 * Shows the replies to the note passed in the "note" extra and lets the user post a new one.
 * loadNotes builds a paged JSON request and hands it to NoteJsonParser with handler. The loading
 * flag stops a second request from going out until onNotesLoaded clears it. onNotesLoaded records
 * the page index from the response and either replaces or extends replyList, the list the adapter
 * displays. The send button posts a reply aimed at replyTarget. onReplySent reloads the first
 * page, clears the input and broadcasts note actions, including one this activity's own receiver
 * listens for.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ReplyAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ReplayNoteEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import app.note.parser.NoteJsonParser;
import org.json.JSONException;
import org.json.JSONObject;
import app.settings.AppPrefs;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import viewutil.DisplayUtils;

public class ReplayNoteListActivity extends BaseActivity implements View.OnClickListener {

    private String userId;

    /**
     * The adapter is built over this same list instance, so onNotesLoaded clears and refills it in
     * place and then notifies the adapter, rather than assigning a new list.
     */
    private ArrayList replyList = new ArrayList();

    private NotesEntity note;
    private TitleBarView titleBar;
    PullToRefreshListView listView;
    ReplyAdapter adapter;
    View replyLayout;
    EditText replyEdit;
    ReplayNoteEntity replyTarget = null;
    private View footerView;
    View loadingStateLayout;
    TextView replyNumView;
    String num;
    private ImageLoader avatarLoader;
    /**
     * Every request asks for pageSize rows, and onNotesLoaded compares the returned count against
     * it to decide whether more pages exist.
     */
    private int pageSize = 20;
    /**
     * The last page index the server reported; the next "load more" request asks for pageIndex +
     * 1.
     */
    private int pageIndex = 0;
    /**
     * Set after a request is sent and cleared in onNotesLoaded; while it is true, loadNotes does
     * nothing.
     */
    Boolean loading = false;
    Boolean hasMore = true;
    /**
     * Registered in onCreate for the note add and delete actions, and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new ActivityBroadcastReceiver(this,
                                                                      22);
    private Handler handler = new ActivityMessageHandler(this, 25);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_replay);
        avatarLoader = new ImageLoader(
                this,
                0, 0);
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        int size = getResources().getDimensionPixelSize(R.dimen.icon_width);
        avatarLoader.setImageSize(size, size);
        // loadNotes reads note.note_id, so this extra has to be present before the first load at
        // the end of onCreate.
        note = (NotesEntity) getIntent().getSerializableExtra("note");
        num = getIntent().getStringExtra("num");
        this.getNeightModeData();
        userId = AppPrefs.getInstance().getUserId();
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBar.setup(0, 8,
                       8, getString(R.string.reply_note));
        titleBar.getBackButton().setOnClickListener(this);
        ((ImageView) findViewById(R.id.chat_attachment)).setVisibility(View.GONE);
        LinearLayout rootView = (LinearLayout) this.findViewById(R.id.root_view);
        replyLayout = findViewById(R.id.input);
        replyEdit = (EditText) replyLayout.findViewById(R.id.content_edit);
        TextView sendBtn = (TextView) replyLayout.findViewById(R.id.comment_btn_send);
        sendBtn.setOnClickListener(this);
        TextView tv = (TextView) this.findViewById(R.id.reply_num_pre);
        TextView times = (TextView) this.findViewById(R.id.reply_num_pro);
        replyNumView = (TextView) this.findViewById(R.id.reply_num1);
        replyNumView.setText(num);
        listView = (PullToRefreshListView) this.findViewById(R.id.listView);
        listView.setShowIndicator(false);
        ListView realListView = listView.getRefreshableView();
        realListView.setOnTouchListener(new TouchDispatchListener(this,
                                                                  9));
        adapter = new ReplyAdapter(this, replyList);
        adapter.setItemClickListener(new MultiActionClickListener(this,
                                                                 24));
        // The footer holds a loading indicator that starts hidden, and it is not selectable.
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_view,
                                                       null);
        loadingStateLayout = footerView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter below, which older ListView versions require.
        listView.getRefreshableView()
                .addFooterView(footerView, null,
                               false);
        listView.setAdapter(adapter);
        setMask();
        listView.setOnScrollListener(new LoadMoreListener(this,
                                        14));
        listView.setOnRefreshListener(new MultiCallbackHandler(this,
                                            26));

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("action_refrash_notes_add");
        localIntentFilter.addAction("action_refrash_notes_delete");
        // onReplySent broadcasts action_refrash_notes_add, which matches this filter, so this
        // receiver also hears replies sent from this screen.
        FileUtils.registerReceiver(this, receiver, localIntentFilter);
        // The first load runs as a refresh, so it asks for page "0".
        loadNotes(true);
        MPREpubReader.getInstance().addActivity(this);

    }


    @Override
    protected final void onDestroy() {
        // Unregisters before the base teardown runs, pairing with the registration in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    /**
     * Numbers are sent as strings. For example, with pageIndex 2 and pageSize 20 a non-refresh
     * call sends page_index "3" and page_size "20", while a refresh sends "0" and resets hasMore
     * to true. If put throws, the exception is printed and the partly filled request is still
     * sent.
     */
    final void loadNotes(boolean isRefresh) {
        if (!loading) {
            JSONObject request = new JSONObject();
            try {
                request.put("user_id", userId);
                request.put("p_version", "1");
                request.put("note_id", note.note_id);
                request.put("page_size", pageSize + "");
                if (isRefresh) {
                    hasMore = true;
                    request.put("page_index", "0");
                } else {
                    request.put("page_index", pageIndex + 1 + "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            NoteJsonParser.requestReplays(request, handler);
            // Set only after dispatch; it stays true until onNotesLoaded runs.
            loading = Boolean.valueOf(true);
        }
    }


    public final void hideInputLayout() {
        if (replyLayout.getVisibility() == View.VISIBLE) {
            replyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Example: a response with page_index 1 and 20 notes appends all of them and leaves hasMore
     * unchanged. A response with page_index 0 and 7 notes empties the list, adds the 7 notes and
     * sets hasMore to false. optInt gives 0 when page_index is missing, so such a response is
     * treated as the first page.
     */
    public final void onNotesLoaded(JSONObject response, ArrayList notes) {
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (listView != null) {
            this.listView.onRefreshComplete();
        }
        pageIndex = response.optInt("page_index");
        // A short page means there is nothing more to load
        if (notes.size() < pageSize) {
            hasMore = false;
        }
        // Later pages are appended, the first page replaces the list
        if (pageIndex > 0) {
            pageIndex = response.optInt("page_index");
            replyList.addAll(notes);
        } else {
            replyList.clear();
            replyList.addAll(notes);

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Because loadNotes skips the call while a load is in flight, this reload is dropped if
     * another request has not answered yet.
     */
    public final void onReplySent() {
        loadNotes(true);
        replyEdit.setText("");
        replyEdit.setHint("");
        // The first action also reaches this activity's own receiver; the second is not in its
        // filter.
        sendBroadcast(new Intent("action_refrash_notes_add"));
        sendBroadcast(new Intent("action_refrash_notes"));
        showToast(getString(R.string.repaly_note_suc));
    }


    @Override
    public final void onBackPressed() {
        // While the reply input is showing, back only hides it; a second back press leaves the
        // screen.
        if (replyLayout.getVisibility() == View.VISIBLE) {
            replyLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }


    @Override
    public final void onClick(View v) {
        // Only the title bar back button and the send button are handled; any other id falls
        // through.
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.comment_btn_send:
                // The request reads replyTarget, which stays null until a reply is chosen to
                // answer.
                if (StringUtils2.isEmpty(replyEdit.getText().toString())) {
                    showToast(getString(R.string.content_notnull));
                } else {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("p_version", "1");
                        request.put("user_id", userId);
                        request.put("note_comment_content", replyEdit.getText()
                                .toString());
                        request.put("note_id", replyTarget.note_id);
                        request.put("p_note_user_id", replyTarget.user_id + "");
                        request.put("p_note_comment_id", replyTarget.comment_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NoteJsonParser.requestReplayNote(request, new ActivityCallback(this,
                                                                               21));
                }
                // Runs whether or not a request was sent, so an empty send also closes the input
                // and the keyboard.
                hideInputLayout();
                DisplayUtils.hideKeyboard(v);
                adapter.setReplying(false);
                break;
        }
    }

}
