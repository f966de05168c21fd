/*
 * Shows a full-screen popup that lists the comments for one goods id and lets the user post a
 * comment or a reply. loadComments asks BookClubApi for a page and sets loading. setPageInfo
 * applies a result page: it clears loading, stores pageIndex and hasMore, and appends to or
 * replaces the comments list that the adapter shares. showNetworkError also clears loading and
 * empties the list. replyTarget decides whether submitComment sends a reply or a top-level
 * comment.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.CommentAdapter;
import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookCommentEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentPopupWindow extends PopupWindow implements View.OnClickListener {
	private String userId;
	private String goodsId;
	private boolean showNeighbor;
	/**
	 * The comment being replied to. Null means a top-level comment, and then submitComment sends
	 * -1 as both to_user_id and to_comment_id.
	 */
	CommentEntity replyTarget = null;
	ArrayList comments = new ArrayList();
	CommentAdapter adapter;
	PullToRefreshListView listView;
    private com.lorvolin.mprepubreader.application.ImageLoader avatarLoader;

	/**
	 * Rows requested per page. A returned page with fewer rows than this sets hasMore to false.
	 */
	private int pageSize = 20;
	private int pageIndex = 0;
	/**
	 * loadComments sets this when it issues a request, and setPageInfo or showNetworkError clears
	 * it. While it is true, loadComments sends nothing, so a second pull cannot start a duplicate
	 * request.
	 */
	Boolean loading = false;
	Boolean hasMore = true;

	private View parentView;
	private View commentView;
	private TextView closeButton;
	private Button addCommentButton;
	View loadingView;
	DefaultView defaultView;
	View footerLoadingState;
	private View contentView;
	private Activity activity;
	private CommentInputWindow inputDialog;

	private Handler handler = new UiMessageHandler(this, 5);

	private http.ResultCallback responseCallback = new ResultCallback(this, 0);

	public CommentPopupWindow(Activity paramActivity, String goodsId) {
        this.goodsId = goodsId;
		showNeighbor = false;

		activity = paramActivity;
		contentView = ((LayoutInflater) activity
				.getSystemService("layout_inflater")).inflate(R.layout.comment_popwindow, null);
		commentView = contentView.findViewById(R.id.commnet_view);
		setContentView(contentView);
		// -1 is MATCH_PARENT, so the popup covers the whole window in both directions.
		setHeight(-1);
		setWidth(-1);
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));

        avatarLoader = new com.lorvolin.mprepubreader.application.ImageLoader(this.activity, 0, 0);
		this.avatarLoader.setDefaultImage(R.drawable.default_people_img);

		int avatarSize = this.activity.getResources().getDimensionPixelSize(
				R.dimen.icon_width);
        avatarLoader.setImageSize(avatarSize, avatarSize);

		app.settings.AppPrefs.getInstance();
		// The user id is read once here and reused by every request this popup sends.
		this.userId = app.settings.AppPrefs.getUserId();
		this.closeButton = ((TextView) commentView.findViewById(R.id.close));
		this.addCommentButton = ((Button) this.commentView.findViewById(R.id.add_comment));
		this.listView = ((PullToRefreshListView) this.commentView.findViewById(R.id.comment_listView));
		this.inputDialog = new CommentInputWindow(this.activity);

		this.loadingView = this.commentView.findViewById(R.id.loading);
		this.loadingView.setVisibility(View.VISIBLE);

		this.closeButton.setOnClickListener(this);
		this.addCommentButton.setOnClickListener(this);

		this.listView.setVerticalScrollBarEnabled(false);
		this.listView.setHorizontalScrollBarEnabled(false);

		this.listView.setShowIndicator(false);
		this.defaultView = ((DefaultView) this.commentView.findViewById(R.id.recent_defualt_view));

		View footerView = LayoutInflater.from(this.activity).inflate(R.layout.load_more_view, null);
		this.footerLoadingState = footerView.findViewById(R.id.loading_state_layout);
		this.footerLoadingState.setVisibility(View.GONE);
		// The footer is added as a non-selectable row and starts hidden. setPageInfo and
		// showNetworkError hide it again when a load ends.
		this.listView.getRefreshableView().addFooterView(footerView, null, false);

		this.listView.getRefreshableView().setOnItemClickListener(new ListItemClickListener(this, 0));

		// The adapter holds the same comments list, so every later change to that list is followed
		// by notifyDataSetChanged.
		this.adapter = new CommentAdapter(this.activity, this.comments, this.goodsId,this.showNeighbor);
		this.listView.setAdapter(this.adapter);

		this.listView.setShowIndicator(false);

		this.listView.setOnPullEventListener(new RefreshStateListener(this));
		this.listView.setOnScrollListener(new LoadMoreScrollListener(this, 0));
		this.listView.setOnRefreshListener(new RefreshCallback(this));

		this.inputDialog.setSendListener(new RefreshCallback(this));

		View neigthView = contentView.findViewById(R.id.neight);
		// showNeighbor is set to false above, so this branch hides the neight view, and the
		// adapter and the input window also receive false.
		if (this.showNeighbor) {
			neigthView.setVisibility(View.VISIBLE);
		}else {
			neigthView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes in two steps. If the input window is showing, only that window is dismissed, and a
	 * later call then dismisses the popup itself.
	 */
	public void close() {
		if ((this.inputDialog != null) && (this.inputDialog.isShowing())) {
			this.inputDialog.dismiss();
			return;
		}
        super.dismiss();
	}

	/**
	 * Ends a failed load. It clears loading so another request may start, stops the pull
	 * animation, shows the network-error view with a refresh label, and empties the list.
	 */
	public void showNetworkError() {
		this.loading = false;
		if (this.footerLoadingState != null) {
			this.footerLoadingState.setVisibility(View.GONE);
		}
		if (this.listView != null) {
			this.listView.onRefreshComplete();
		}
		if (this.defaultView != null) {
			this.defaultView.setMessage(this.activity.getString(R.string.net_exception), this.activity.getString(R.string.refresh));
			this.defaultView.setImage(R.drawable.icon_network_error);
			this.defaultView.setVisibility(View.VISIBLE);
		}
		this.comments.clear();
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void dismiss() {
	    super.dismiss();
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		default:
			return;
		case R.id.close:
			super.dismiss();
			return;
		case R.id.add_comment:
			// Clearing replyTarget makes the next send a top-level comment rather than a reply to
			// the last tapped item.
			this.replyTarget = null;
			this.inputDialog.applyNightMode(this.showNeighbor);
			// parentView is set only in showAtLocation, so the popup must be shown before this
			// button is used.
			this.inputDialog.showAtLocation(this.parentView, Gravity.BOTTOM, 0, 0);
			this.inputDialog.resetText();
		}
	}

	/**
	 * Applies one result page. Example: count "35", page_index 1 and 15 rows sets hasMore to false
	 * and appends the 15 rows. With page_index 0 and count 35, the rows replace the list instead.
	 * A non-numeric count makes Integer.valueOf throw NumberFormatException before any state
	 * changes.
	 */
	public final void setPageInfo(JSONObject jsonObject, BookCommentEntity commentEntity) {
		int count = 0;
		if (!TextUtils.isEmpty(commentEntity.count)) {
			count = Integer.valueOf(commentEntity.count);
        }
		this.loading = false;
		if (this.footerLoadingState != null) {
			this.footerLoadingState.setVisibility(View.GONE);
		}
		if (this.listView != null) {
			this.listView.onRefreshComplete();
		}

		if ((count > 0) && (this.defaultView != null)) {
			this.defaultView.setVisibility(View.GONE);
		}

		// pageIndex comes from the response, so the next loadComments(false) asks for this value
		// plus one.
		this.pageIndex = jsonObject.optInt("page_index");
		// Only loadComments(true) sets hasMore back to true, so a short page stops further paging
		// until a refresh.
		if (commentEntity.comments.size() < this.pageSize) {
			this.hasMore = false;
		}
		// A page 0 result with count 0 empties the old list and shows the "no
		// comments" view.
		if (this.pageIndex > 0) {
			this.pageIndex = jsonObject.optInt("page_index");
			this.comments.addAll(commentEntity.comments);
		} else if (count > 0) {
			this.comments.clear();
			this.comments.addAll(commentEntity.comments);
		} else if (count == 0) {
			this.comments.clear();
			if (this.defaultView != null) {
				this.defaultView.setMessage(this.activity.getString(R.string.no_comment), "");
				this.defaultView.setImage(R.drawable.icon_no_data);
				this.defaultView.setVisibility(View.VISIBLE);
			}
		}
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
			return;
		}
	}

    @Override
	public final void showAtLocation(View parent, int gravity,
                                     int x, int y) {
		this.parentView = parent;
		super.showAtLocation(parent, gravity, x, y);
		new IntentFilter().addAction("delete_coment");
		// Each time the popup is shown, the list is put into its pull-to-refresh refreshing state
		// without the scroll animation.
		this.listView.setRefreshing(false);
		return;
	}

	/**
	 * Builds and sends one page request. With refresh, it asks for page "0" and resets hasMore.
	 * Otherwise it asks for pageIndex plus one, e.g. "3" after page 2 arrived. All numbers are
	 * sent as strings, and the request goes out even if a put failed.
	 */
	void loadComments(boolean refresh) {
		if (!this.loading) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("p_version", "1");
				jsonObject.put("goods_id", this.goodsId);
				jsonObject.put("page_size", "" + this.pageSize);
				if (refresh) {
					this.hasMore = true;
					jsonObject.put("page_index", "0");
				}
				else {
					jsonObject.put("page_index", "" + (1 + this.pageIndex));
                }
			} catch (JSONException e) {
				e.printStackTrace();
            }
			BookClubApi.requestBookCommentsCallback(false, jsonObject, this.responseCallback);
			this.loading = true;
		}
	}

	/**
	 * Reloads from page 0, then closes the input window and forgets the reply target, so the next
	 * send starts fresh.
	 */
	public final void refreshComments() {
		loadComments(true);
		if (this.inputDialog.isShowing()) {
			this.inputDialog.dismiss();
        }
		this.replyTarget = null;
		return;
	}

	/**
	 * Posts the given text as a comment. Empty text only shows a toast. Otherwise the request
	 * carries the reply target's user id and comment id, or -1 for both, and the result is
	 * delivered to the popup's handler. The input window is dismissed after sending.
	 */
	final static void submitComment(CommentPopupWindow window, String falseValue) {
		final CommentPopupWindow dlg = window;
		final String commentText = falseValue;
		if (StringUtils2.isNotEmpty(commentText)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", dlg.userId);

				jsonObject.put("comment_content", commentText);
				jsonObject.put("p_version", "1");
				jsonObject.put("goods_id", dlg.goodsId);

				if (dlg.replyTarget != null) {
					jsonObject.put("to_user_id", ""
							+ dlg.replyTarget.commentUserid);
					jsonObject.put("to_comment_id",
							dlg.replyTarget.commentId);
				}else {
					jsonObject.put("to_user_id", "-1");
					jsonObject.put("to_comment_id", "-1");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			BookClubApi.requestSendBookComment(jsonObject, dlg.handler);
			if (dlg.inputDialog.isShowing()) {
				dlg.inputDialog.dismiss();
				return;
			}
		} else {
			ToastUtils.show(R.string.pinglun_zan_noempty, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Opens the input window for a reply. When replyTarget is set, the hint is the reply string,
	 * the target's user name and the notice string joined together. Otherwise the previous hint
	 * stays. The typed text is cleared on every call.
	 */
	final static void showReplyInput(CommentPopupWindow popup) {
		final CommentPopupWindow dlg = popup;
		dlg.inputDialog.applyNightMode(dlg.showNeighbor);
		dlg.inputDialog.showAtLocation(dlg.parentView, Gravity.BOTTOM, 0, 0);
		if (dlg.replyTarget != null) {
			dlg.inputDialog.setHint(dlg.activity
					.getString(R.string.replay)
					+ dlg.replyTarget.commentUsername
					+ dlg.activity
							.getString(R.string.default_text_window_hint_ems_notice));
		}
		dlg.inputDialog.clearText();
	}
}
