/*
 * Lists the comments on a goods item or an mp item page by page, and lets the user post a new
 * comment or a reply. onCreate reads the target ids from the intent, wires the pull-to-refresh
 * list, and starts the first load. loadComments sends a paged request and sets the loading flag.
 * onCommentsLoaded or showNetworkError clears that flag and updates the shared comments list that
 * the adapter renders. A single input bar serves both plain comments and replies. replyTarget
 * records which comment is being answered, and savedDraft restores text when the bar reopens for a
 * plain comment.
 */
package com.lorvolin.mprepubreader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.adapter.CommentListAdapter;
import app.bookclub.BookClubApi;
import app.dialog.CommentOptionsDialog;
import app.dialog.ReplySelectListener;
import app.settings.AppPrefs;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import app.audio.StringUtils2;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class BooKCommentListActivity extends BaseActivity implements View.OnClickListener, ReplySelectListener {
    // The adapter is built over the same comments list object, so clear/addAll on that list
    // followed by notifyDataSetChanged is how the rows change.
    CommentListAdapter adapter;
    private String goodsId;
    CommentOptionsDialog commentHelper;
    private EditText commentEdit;
    View inputLayout;
    View loadingLayout;
    // Non-null while the input bar is answering a specific comment. It is cleared whenever the bar
    // is hidden by toggleInput, back or resetAndRefresh.
    CommentEntity replyTarget = null;
    PullToRefreshListView listView;
    private ImageLoader imageLoader;
    ArrayList comments = new ArrayList();
    String savedDraft;
    private DefaultView emptyView = null;
    // Page size sent with every request. A page shorter than this marks the end of the data.
    private int pageSize = 20;
    private int pageIndex = 0;
    // Guards against overlapping list requests. loadComments sets it after dispatch, and only
    // onCommentsLoaded or showNetworkError reset it.
    Boolean loading = false;
    // Set back to true only by a fresh load, and set to false when a page returns fewer than
    // pageSize items.
    Boolean hasMore = true;
    private String userId = "";
    private String mpId = "";
    // type and readerMode default to -1 when the intent lacks them. Any readerMode other than -1
    // forces type to 0 in onCreate.
    private int type = -1;
    private int readerMode = -1;
    // Send results and list results come back on separate handlers. The constructor's second
    // argument distinguishes them.
    private Handler addCommentHandler = new BookCommentHandler(this, 0);
    private Handler listHandler = new BookCommentHandler(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        this.imageLoader = new ImageLoader(this, 0, 0);
        this.imageLoader.setDefaultImage(R.drawable.default_people_img);
        int w = getResources().getDimensionPixelSize(R.dimen.icon_width);
        // Avatars are loaded as squares whose side is the icon_width dimension.
        this.imageLoader.setImageSize(w, w);
        AppPrefs.getInstance().getClass();
        this.userId = AppPrefs.getUserId();
        this.goodsId = getIntent().getStringExtra("id");
        this.type = getIntent().getIntExtra("type", -1);
        this.mpId = getIntent().getStringExtra("mpid");
        this.readerMode = getIntent().getIntExtra("reader", -1);
        ((TextView) findViewById(R.id.back_view)).setOnClickListener(this);
        TextView addBtn = (TextView) findViewById(R.id.add_comment);
        addBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(getString(R.string.title_comment));
        // The add-comment button only appears in reader mode, and that mode always lists goods
        // comments.
        if (this.readerMode == -1) {
            addBtn.setVisibility(View.GONE);
        } else {
            this.type = 0;
            addBtn.setVisibility(View.VISIBLE);
        }
        getNeightModeData();
        this.inputLayout = findViewById(R.id.comment_input);
        ((TextView) findViewById(R.id.comment_btn_send)).setOnClickListener(this);
        this.commentEdit = (EditText) findViewById(R.id.comment_input_edittext);
        TextWatcher textWatcher = new MultiTextWatcher(this, 3);
        this.commentEdit.addTextChangedListener(textWatcher);
        this.listView = (PullToRefreshListView) findViewById(R.id.comment_listView);
        this.listView.setShowIndicator(false);
        this.emptyView = (DefaultView) findViewById(R.id.recent_defualt_view);
        View loadingView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        this.loadingLayout = loadingView.findViewById(R.id.loading_state_layout);
        this.loadingLayout.setVisibility(View.GONE);
        // The footer holds the load-more indicator and is added as non-selectable, so tapping it
        // does not count as an item click.
        this.listView.getRefreshableView().addFooterView(loadingView, null, false);
        this.listView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 3));
        this.listView.getRefreshableView().setOnItemLongClickListener(new ListLongClickListener(this, 0));
        this.adapter = new CommentListAdapter(this, this.comments, this.mpId, this.goodsId, this.type, this.readerMode);
        this.listView.setAdapter(this.adapter);
        setMask();
        this.listView.setShowIndicator(false);
        this.listView.setOnScrollListener(new LoadMoreListener(this, 1));
        this.listView.setOnRefreshListener(new MultiCallbackHandler(this, 5));
        // The first load is fresh: page 0, and it replaces whatever the list holds.
        loadComments(true);
        MPREpubReader.getInstance().addActivity(this);
        if (this.commentHelper == null) {
            this.commentHelper = new CommentOptionsDialog(this);
        }
        // The dialog reports its choice through this activity's onReplySelected, which picks the
        // target comment and opens the input bar.
        this.commentHelper.listener = this;
    }

    final void loadComments(boolean fresh) {
        // A call made while a request is in flight is dropped rather than queued, so a
        // scroll-triggered load cannot stack on a refresh.
        if (!this.loading.booleanValue()) {
            // Type 0 lists the comments of a goods item, any other type those of an mp item
            if (this.type != 0) {
                JSONObject postData = new JSONObject();
                try {
                    postData.put("user_id", this.userId);
                    postData.put("p_version", "1");
                    postData.put("mp_id", this.mpId);
                    // Paging values are sent as strings, so 20 becomes "20".
                    postData.put("page_size", this.pageSize + "");
                    // A fresh load asks for page "0" and re-arms hasMore. Otherwise the next page
                    // is asked for, so pageIndex 2 sends "3".
                    if (fresh) {
                        this.hasMore = true;
                        postData.put("page_index", "0");
                    } else {
                        postData.put("page_index", (this.pageIndex + 1) + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The mp-item request takes the handler itself, while the goods request below
                // wraps it in a WeakReference.
                BookClubApi.requestShareComments(postData, this.listHandler);
                this.loading = true;
                return;
            }
            JSONObject postData2 = new JSONObject();
            try {
                postData2.put("user_id", this.userId);
                postData2.put("p_version", "1");
                postData2.put("goods_id", this.goodsId);
                postData2.put("page_size", this.pageSize + "");
                if (fresh) {
                    this.hasMore = true;
                    postData2.put("page_index", "0");
                } else {
                    postData2.put("page_index", (this.pageIndex + 1) + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The first argument is passed as false to requestBookComments.
            BookClubApi.requestBookComments(false, postData2, new WeakReference(this.listHandler));
            this.loading = true;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open adapter popup takes the back press and is dismissed
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.adapter.getPopupWindow().isShowing()) {
                this.adapter.getPopupWindow().dismiss();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Shows or hides the input bar. Opening it always starts with empty text, and names the reply
    // target in the hint when there is one.
    final void toggleInput() {
        if (this.inputLayout.getVisibility() == View.VISIBLE) {
            this.inputLayout.setVisibility(View.INVISIBLE);
            DisplayUtils.hideKeyboard(this.inputLayout);
            // Closing the bar also ends reply mode, so the next opening is a plain comment unless
            // a target is set again.
            this.replyTarget = null;
        } else {
            this.inputLayout.setVisibility(View.VISIBLE);
            this.commentEdit.setText("");
            if (this.replyTarget != null) {
                // For a target whose commentUsername is N, the hint reads the "replay" string, a
                // colon, then N.
                this.commentEdit.setHint(getString(R.string.replay) + ":" + this.replyTarget.commentUsername);
            }
            this.commentEdit.requestFocus();
            DisplayUtils.showKeyboard();
        }
    }

    // Only hides the bar. It keeps replyTarget and the keyboard state, which callers handle
    // themselves.
    final void hideInput() {
        if (this.inputLayout.getVisibility() == View.VISIBLE) {
            this.inputLayout.setVisibility(View.INVISIBLE);
        }
    }

    // Ends the load in an error state: it clears the spinner and refresh, empties the list, and
    // shows the network-error view with a refresh action.
    public final void showNetworkError() {
        this.loading = false;
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }
        if (this.listView != null) {
            this.listView.onRefreshComplete();
        }
        if (this.emptyView != null) {
            this.emptyView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
            this.emptyView.setImage(R.drawable.icon_network_error);
            this.emptyView.setVisibility(View.VISIBLE);
        }
        this.comments.clear();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    // Handles a page result. The page number comes from the response's "page_index", not from the
    // request, and decides between replacing and appending.
    public final void onCommentsLoaded(JSONObject json, ArrayList newComments) {
        this.loading = false;
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }
        if (this.listView != null) {
            this.listView.onRefreshComplete();
        }
        // The empty view is hidden only when rows arrived. An empty later page leaves it as it
        // was.
        if (newComments.size() > 0 && this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }
        this.pageIndex = json.optInt("page_index");
        // With pageSize 20, a page of 15 comments sets hasMore to false, while a full page of 20
        // leaves it unchanged.
        if (newComments.size() < this.pageSize) {
            this.hasMore = false;
        }
        // Page 0 replaces the list. An empty page 0 clears the old rows and shows the "no comment"
        // view.
        if (this.pageIndex <= 0) {
            if (newComments.size() > 0) {
                this.comments.clear();
                this.comments.addAll(newComments);
            } else if (newComments.size() == 0 && this.emptyView != null) {
                this.comments.clear();
                this.emptyView.setMessage(getString(R.string.no_comment), "");
                this.emptyView.setImage(R.drawable.icon_no_data);
                this.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            this.pageIndex = json.optInt("page_index");
            this.comments.addAll(newComments);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    // Runs after a successful post. It reloads from page 0 and resets the input bar, the reply
    // target and the saved draft.
    public final void resetAndRefresh() {
        boolean canAdd = true;
        loadComments(true);
        hideInput();
        this.commentEdit.setText("");
        this.commentEdit.setHint("");
        this.replyTarget = null;
        this.savedDraft = "";
        // When readerMode is 0 the broadcast always goes out. In any other mode it needs a
        // non-empty mpId, so readerMode -1 with an empty mpId sends nothing.
        if (this.readerMode != 0) {
            canAdd = StringUtils2.isNotEmpty(this.mpId);
        }
        if (canAdd) {
            // Other screens listening for "action_refresh_item" receive the mp id of the item
            // whose comments changed.
            Intent refreshIntent = new Intent("action_refresh_item");
            refreshIntent.putExtra("id", this.mpId);
            sendBroadcast(refreshIntent);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open input bar and ends reply mode. It leaves the screen only when
        // the bar is already closed. Here the bar is set to GONE rather than INVISIBLE, and both
        // fail the VISIBLE checks alike.
        if (this.inputLayout.getVisibility() == View.VISIBLE) {
            this.inputLayout.setVisibility(View.GONE);
            this.replyTarget = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_comment:
                // The bar is open on a reply: tapping add switches it to a plain comment,
                // restoring savedDraft with the cursor at its end.
                if (this.inputLayout.getVisibility() == View.VISIBLE && this.replyTarget != null) {
                    this.replyTarget = null;
                    this.commentEdit.setText(this.savedDraft);
                    this.commentEdit.setSelection(this.commentEdit.getText().toString().length());
                    this.commentEdit.requestFocus();
                    return;
                } else if (this.inputLayout.getVisibility() == View.VISIBLE && this.replyTarget == null) {
                    hideInput();
                    DisplayUtils.hideKeyboard(this.inputLayout);
                    return;
                } else if (this.inputLayout.getVisibility() == View.VISIBLE || this.replyTarget != null) {
                    return;
                } else {
                    // The bar is hidden and no reply is pending: it opens with the saved draft and
                    // the keyboard.
                    this.inputLayout.setVisibility(View.VISIBLE);
                    this.commentEdit.setText(this.savedDraft);
                    this.commentEdit.setSelection(this.commentEdit.getText().toString().length());
                    this.commentEdit.requestFocus();
                    DisplayUtils.showKeyboard();
                    return;
                }
            case R.id.back_view:
                finish();
                return;
            case R.id.comment_btn_send:
                // Blank text is refused with a toast. Otherwise the post goes to the goods or the
                // mp endpoint depending on type.
                if (StringUtils2.isNotEmpty(this.commentEdit.getText().toString())) {
                    if (this.type == 0) {
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("user_id", this.userId);
                            postData.put("comment_content", this.commentEdit.getText().toString());
                            postData.put("p_version", "1");
                            postData.put("goods_id", this.goodsId);
                            if (this.replyTarget != null) {
                                // A reply carries the target's user id as a string and its comment
                                // id.
                                postData.put("to_user_id", "" + this.replyTarget.commentUserid);
                                postData.put("to_comment_id", this.replyTarget.commentId);
                            } else {
                                // A plain comment uses "-1" for both reply fields.
                                postData.put("to_user_id", "-1");
                                postData.put("to_comment_id", "-1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BookClubApi.requestSendBookComment(postData, this.addCommentHandler);
                        // The bar closes as soon as the request is dispatched, before any result.
                        // The typed text is cleared later by resetAndRefresh.
                        hideInput();
                        DisplayUtils.hideKeyboard(this.inputLayout);
                        return;
                    }
                    JSONObject postData2 = new JSONObject();
                    try {
                        postData2.put("user_id", this.userId);
                        postData2.put("comment_content", this.commentEdit.getText().toString());
                        postData2.put("mp_id", this.mpId);
                        postData2.put("p_version", "1");
                        if (this.replyTarget != null) {
                            postData2.put("to_user_id", "" + this.replyTarget.commentUserid);
                            postData2.put("to_comment_id", this.replyTarget.commentId);
                        } else {
                            postData2.put("to_user_id", "-1");
                            postData2.put("to_comment_id", "-1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BookClubApi.requestSendShareComment(postData2, this.addCommentHandler);
                    hideInput();
                    DisplayUtils.hideKeyboard(this.inputLayout);
                    return;
                }
                showToast(getString(R.string.pinglun_zan_noempty));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onReplySelected(int position) {
        // The list position is shifted by one before indexing comments, so position 1 selects the
        // first comment.
        this.replyTarget = (CommentEntity) this.comments.get(position - 1);
        toggleInput();
    }
}
