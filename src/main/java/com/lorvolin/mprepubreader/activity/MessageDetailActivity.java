/*
 * Shows the detail of one item (a note, a shared mp post or a goods item) and the paged comments
 * under it. The item kind is chosen from the launch intent extras in onCreate, or from a later
 * intent in onNewIntent. Each load method builds a JSON request and hands it to an API helper
 * together with a handler or callback built around this activity. The static bind methods fill the
 * list header from a BookClubEntity according to its contentType. Comment pages arrive in
 * onCommentsLoaded, which merges them into dataList and creates the adapter on first use. The
 * shared flags loading, loadFinished, refreshRequested, hasMore and pageIndex tie the request
 * methods to those results.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.CommentAdapter2;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import http.ResultCallback;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header view is inflated and added to the list here, so every bind method writes into views
 * that scroll with the comments, except the comment input bar, which belongs to the activity
 * layout.
 */
public class MessageDetailActivity extends BaseActivity {
	private View headView;
	View defaultView;
	PullToRefreshListView listView;

	MessageDetailActivity context;
	CommentAdapter2 listAdapter;

	/**
	 * pageIndex holds the last page index the server reported, not the last index requested; a
	 * "load more" request sends pageIndex + 1.
	 */
	private int pageSize = 20, pageIndex = 0;
	/**
	 * hasMore is set true on every reload and cleared when a page returns fewer than pageSize
	 * rows; loading blocks a second detail request until it is cleared again.
	 */
	boolean hasMore = true, loading = false;
	/**
	 * Filled from bookClub.commentNum each time bindComments runs.
	 */
	private int commentCount = 0;
	/**
	 * Each handler and callback wraps this activity with a distinct integer code. detailHandler
	 * goes with goods and note detail requests, pageHandler with every comment-page request, and
	 * listHandler with the adapter.
	 */
	private Handler detailHandler = new MessageHandler(this, 2);
	public ResultCallback detailCallback = new MessageDetailCallback(this, 1);
	private Handler listHandler = new MessageHandler(this, 3);
	private Handler pageHandler = new MessageHandler(this, 4);
	/**
	 * commentCallback is not passed to any request in this file; submitted note replies build
	 * their own MessageDetailCallback with code 2.
	 */
	ResultCallback commentCallback = new MessageDetailCallback(this, 0);
	/**
	 * goodsCommentHandler goes with goods comment submissions and noteCommentHandler with share
	 * comment submissions, both from submitComment.
	 */
	private Handler goodsCommentHandler = new MessageHandler(this, 0);
	private Handler noteCommentHandler = new MessageHandler(this, 1);
	int screenWidth;
	private ImageLoader avatarLoader, contentImageLoader, ownerLoader, bookCoverLoader;

	/**
	 * The adapter is built on this same list instance, so pages must be added and cleared in
	 * place; assigning a new list would detach it from the adapter.
	 */
	ArrayList dataList;
	BookClubEntity bookClub = new BookClubEntity();
	ImageView userLogo, bookImg;
	TextView userNameText, publishTimeText, commentCountText, oppNumText, noteNumText, shareCountText, bookDescText,
			bookNameText, bookAuthorText, shareDescText, userCommentText, shareFromText, noteSourceText,
			noteSummSourceText, noteTxtView, noteIconText, notesumIconText, bookPrefaceText, praiseMoreText,
			praiseNumText,saveCountText;
	LinearLayout shareLayout;
	View forwardLayout, bookTakeoffLayout,oppositeLayout;

	private View commentInputLayout;
	View commentLayout,saveLayout, praiseLayout, noteStatusLayout, notePicLayout, noteAudioLayout, noteTxtLayout,
			noteTakeoffLayout, summTakeoffLayout, originContentLayout;
	RelativeLayout bookRootLayout;
	TextView sendButton;
	ImageView notePicImg, notePicGifImg, pdfTypeIcon,praiseImg,saveImg;
	EditText commentInput;
	private CommentEntity replyTarget;
	AudioPlayBubble audioBubble;
	private Intent intent;
	ImageView actionsLine;
	String userId, mpId, noteId, goodsId;
	int playingId;
	ZoomImageEntity zoomImage;
	LinearLayout bookItemLayout, sourceContentLayout;

	/**
	 * refreshRequested decides whether the pull-to-refresh spinner is closed when a page or reset
	 * arrives; loadFinished is false from a comment request until its page is handled.
	 */
	boolean refreshRequested = false, loadFinished = false;
	View loadingLayout;
	int[] windowLocation = null;
	LinearLayout praiseIconsLayout;
	/**
	 * Seven avatar slots, filled by bindPraiseIcons from the first seven entries of praiseList.
	 */
	CircleImageView[] praiseIcons = new CircleImageView[7];
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		if (intent.getStringExtra("type") == null) {
			noteId = intent.getStringExtra("note_id");
		} else {
			if (TextUtils.isEmpty(intent.getStringExtra("mpId")))
				goodsId = intent.getStringExtra("goods_id");
			else
				mpId = intent.getStringExtra("mpId");
		}
		// Only loadMpComments and the non-note branch of submitComment send this session user id;
		// the other requests send the id from AppPrefs.
		userId = CommonUtils.getSessionValue();
		context = this;
		// Four loaders, each with its own placeholder image: avatars, note pictures, owner icons
		// and book covers.
		avatarLoader = new ImageLoader(this, 0, 0);
		avatarLoader.setDefaultImage(R.drawable.default_people_img);
		contentImageLoader = new ImageLoader(context, 0, 0);
		contentImageLoader.setDefaultImage(R.drawable.loading_default_img);
		ownerLoader = new ImageLoader(context, 0, 0);
		ownerLoader.setDefaultImage(R.drawable.default_pressicon);
		bookCoverLoader = new ImageLoader(context, 0, 0);
		bookCoverLoader.setDefaultImage(R.drawable.default_book_icon);

		// Avatar and owner loaders decode at the icon dimension, picture and cover loaders at the
		// content dimension, both read as pixel sizes from resources.
		int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_width);
		int contentImageSize = context.getResources().getDimensionPixelSize(R.dimen.icon_content_width);
		avatarLoader.setImageSize(iconSize, iconSize);
		ownerLoader.setImageSize(iconSize, iconSize);
		contentImageLoader.setImageSize(contentImageSize, contentImageSize);
		bookCoverLoader.setImageSize(contentImageSize, contentImageSize);
		screenWidth = DisplayUtils.getScreenWidth(this);
		dataList = new ArrayList();

		InputMethodManager immanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	
		// The layout must be set before any findViewById call below on the activity itself.
		setContentView(R.layout.message_detail);
		defaultView = findViewById(R.id.message_detail_default);
		headView = LayoutInflater.from(this).inflate(R.layout.message_head, null);

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.message_detail));
		// Click code 1 is used for the back button; the listener class decides what that code
		// does.
		titleBar.getBackButton().setOnClickListener(new MessageDetailClickListener2(this, 1));

		listView = (PullToRefreshListView) findViewById(R.id.message_detail_list);
		listView.setShowIndicator(false);

		// The footer shows a loading state; it starts hidden and onCommentsLoaded and
		// resetListState hide it again.
		View loadmore = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
		loadingLayout = loadmore.findViewById(R.id.loading_state_layout);
		loadingLayout.setVisibility(View.GONE);

		// The header and footer are added before any adapter is set, since the adapter is only
		// attached in onCommentsLoaded.
		listView.getRefreshableView().addHeaderView(headView);
		// The footer is added as not selectable, so taps on it do not reach the item click
		// listener.
		listView.getRefreshableView().addFooterView(loadmore, null, false);
		listView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 15));
		listView.setOnRefreshListener(new MultiCallbackHandler(this, 15));
		// The scroll listener (code 5) is attached to the pull-to-refresh wrapper, not to the
		// inner ListView.
		listView.setOnScrollListener(new LoadMoreListener(this, 5));

		userLogo = (ImageView) headView.findViewById(R.id.iv_book_club_user_logo);
		// The logo is a square one tenth of the screen width; for example, a 1080 px wide screen
		// gives 108 x 108 px.
		int logoWH = screenWidth / 10;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logoWH, logoWH);
		userLogo.setLayoutParams(lp);
		userNameText = (TextView) headView.findViewById(R.id.tv_book_club_user_name);
		publishTimeText = (TextView) headView.findViewById(R.id.tv_book_club_publish_time);

		actionsLine = (ImageView) headView.findViewById(R.id.bookfriend_actions_line);

		saveLayout = headView.findViewById(R.id.rl_book_club_user_save);
		saveImg = (ImageView) headView.findViewById(R.id.iv_book_club_save_img);
		saveCountText = (TextView) headView.findViewById(R.id.tv_book_club_save_count);

		praiseLayout = headView.findViewById(R.id.ll_book_club_user_praise);
		praiseIconsLayout = (LinearLayout) headView.findViewById(R.id.book_club_praise_icons_layout);
		praiseImg = (ImageView) headView.findViewById(R.id.iv_book_club_praise_img);
		praiseNumText = (TextView) headView.findViewById(R.id.tv_book_club_praise_num);
		// The avatar width leaves room for eight equal slots, seven avatars plus the "more" tile.
		// With a 1080 px screen and 28 dp = 84 px, the width is (1080 - 240 - 84) / 8 = 94 px; the
		// 15 and 10 margins are raw pixels.
		for(int i=0;i<7;i++) {
			CircleImageView iconImg = new CircleImageView(context);
			int iconWidth = (screenWidth - 240
					- DisplayUtils.dip2px(context, 28)) / 8;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconWidth);
			params.setMargins(15, 10, 15, 10);
			iconImg.setLayoutParams(params);
			praiseIcons[i] = iconImg;
			praiseIconsLayout.addView(iconImg);
		}
		// The "more" tile uses the same size and margins as the avatars so that it lines up as the
		// eighth slot.
		praiseMoreText = new TextView(context);
		int iconWidth = (screenWidth - 240
				- DisplayUtils.dip2px(context, 28)) / 8;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		params.setMargins(15, 10, 15, 10);
		praiseMoreText.setGravity(Gravity.CENTER);
		praiseMoreText.setBackgroundResource(R.drawable.main_parise_more_selector);
		praiseMoreText.setLayoutParams(params);
		praiseIconsLayout.addView(praiseMoreText);

		commentLayout = headView.findViewById(R.id.ll_book_club_user_comment);
		ImageView commentImg = (ImageView) headView.findViewById(R.id.iv_book_club_comment_img);
		commentCountText = (TextView) headView.findViewById(R.id.tv_book_club_comment_count);

		noteStatusLayout = headView.findViewById(R.id.bookfriend_user_status_note_layout);
		noteNumText = (TextView) headView.findViewById(R.id.bookfriend_context_note_num);
		ImageView noteImg = (ImageView) headView.findViewById(R.id.bookfriend_context_note_img);

		oppositeLayout = headView.findViewById(R.id.bookfriend_user_status__opposit_layout);
		oppNumText = (TextView) headView.findViewById(R.id.bookfriend_context_opposit_num);
		ImageView oppositeImg = (ImageView) headView.findViewById(R.id.bookfriend_context_opposit_img);

		forwardLayout = headView.findViewById(R.id.ll_book_club_user_forward);
		shareCountText = (TextView) headView.findViewById(R.id.tv_book_club_share_count);
		ImageView shareImg = (ImageView) headView.findViewById(R.id.iv_book_club_share_img);

		bookImg = (ImageView) headView.findViewById(R.id.bookfriend_book_img);
		pdfTypeIcon = (ImageView) headView.findViewById(R.id.type_pdf);
		bookPrefaceText = (TextView) headView.findViewById(R.id.bookfriend_book_txt_des);

		bookDescText = (TextView) headView.findViewById(R.id.book_info_perface);
		bookNameText = (TextView) headView.findViewById(R.id.book_name);
		bookAuthorText = (TextView) headView.findViewById(R.id.book_autor_name);
		bookRootLayout = (RelativeLayout) headView.findViewById(R.id.rl_book_club_book_item);
		bookItemLayout = (LinearLayout) headView.findViewById(R.id.ll_book_club_book_item);
		// The book card is 42 percent of the screen width; multiplying first keeps precision, e.g.
		// 1080 * 42 / 100 = 453 px.
		int bookItemHeight =screenWidth * 42 / 100;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bookItemLayout.getLayoutParams();
		p.height = bookItemHeight;
		bookItemLayout.setLayoutParams(p);

		shareLayout = (LinearLayout) headView.findViewById(R.id.bookfriend_share_layout);
		shareDescText = (TextView) headView.findViewById(R.id.bookfriend_context_share_des);
		shareFromText = (TextView) headView.findViewById(R.id.bookfriend_context_item_share_from);
		userCommentText = (TextView) headView.findViewById(R.id.tv_book_club_user_comment);

		sourceContentLayout = (LinearLayout) headView.findViewById(R.id.tv_book_club_source_content);
		noteTakeoffLayout = headView.findViewById(R.id.bookfriend_note_takeoff_layout);
		summTakeoffLayout = headView.findViewById(R.id.bookfriend_summ_takeoff_layout);
		bookTakeoffLayout = headView.findViewById(R.id.bookfriend_book_takeoff_layout);

		noteSourceText = (TextView) headView.findViewById(R.id.tv_note_source);
		notePicLayout = headView.findViewById(R.id.note_pic_layout);
		notePicImg = (ImageView) headView.findViewById(R.id.note_pic_img);
		notePicGifImg = (ImageView) headView.findViewById(R.id.note_pic_img_gif);
		noteAudioLayout = headView.findViewById(R.id.note_audio_layout);
		audioBubble = (AudioPlayBubble) headView.findViewById(R.id.spack_view);
		noteTxtLayout = headView.findViewById(R.id.note_txt_layout);
		noteTxtView = (TextView) headView.findViewById(R.id.note_text_txt);
		noteIconText = (TextView) headView.findViewById(R.id.note_icon);
		notesumIconText = (TextView) headView.findViewById(R.id.notesum_icon);
		originContentLayout = headView.findViewById(R.id.ll_book_club_origin_content);
		noteSummSourceText = (TextView) headView.findViewById(R.id.notesumm_source);
		// The comment input lives in the activity layout, outside the list, so it stays fixed
		// while comments scroll.
		commentInputLayout = findViewById(R.id.main_comment_layout_input);
		commentInput = (EditText) findViewById(R.id.comment_input_edittext);
		sendButton = (TextView) findViewById(R.id.comment_btn_send);
		sendButton.setOnClickListener(new MessageDetailClickListener2(this, 3));
		commentInput.addTextChangedListener(new MultiTextWatcher(this, 8));

		// Each path requests the detail and the first comment page together. The priority is note,
		// then mp, then goods, and nothing loads if no id was found.
		if (noteId != null) {
			loadNoteDetail();
			loadNoteComments(true);
		} else if (mpId != null) {
			loadMpDetail();
			loadMpComments(true);
		} else if (goodsId != null) {
			loadGoodsDetail();
			loadGoodsComments(true);
		}

	}

	@Override
	protected final void onNewIntent(Intent intent) {
		noteId = null;
		mpId = null;
		goodsId = null;
		// The new item is requested even if a load is still running.
		loading = false;
		// The same selection rules as onCreate are applied to the new intent.
		if (intent.getStringExtra("type") == null) {
			noteId = intent.getStringExtra("note_id");
		} else {
			if (TextUtils.isEmpty(intent.getStringExtra("mpId")))
				goodsId = intent.getStringExtra("goods_id");
			else
				mpId = intent.getStringExtra("mpId");
		}
		if (noteId != null) {
			loadNoteDetail();
			loadNoteComments(true);
		} else if (mpId != null) {
			loadMpDetail();
			loadMpComments(true);
		} else if (goodsId != null) {
			loadGoodsDetail();
			loadGoodsComments(true);
		}

		// The base class is notified only after the new requests are sent.
		super.onNewIntent(intent);
	}

	/**
	 * 加载单本资源数据
	 */
	final void loadGoodsDetail() {
		// A detail request is sent only while no other is in flight. loading stays true until
		// onCommentsLoaded, resetListState or a new intent clears it, so repeated calls before that
		// are dropped.
		if (!loading) {
			JSONObject object = new JSONObject();
			try {
				// Every request in this file sends p_version "1" alongside the user id.
				object.put("p_version", "1");
				object.put("user_id", AppPrefs.getInstance().getUserId());
				object.put("goods_id", goodsId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BookClubApi.requestGoodsDetail(object, detailHandler);
			loading = true;
			// The refresh flag is cleared here, so a later page closes the pull-to-refresh spinner
			// only if something sets the flag again after this call.
			refreshRequested = false;

		}
	}

	/**
	 * 加载单本资源评论
	 */
	final void loadGoodsComments(boolean init) {
		// With init, paging restarts at page 0; otherwise the next page is pageIndex + 1. For
		// example, after page 2 arrived, "3" is sent. Page values go as strings.
		JSONObject object = new JSONObject();
		try {
			object.put("p_version", "1");
			object.put("user_id", AppPrefs.getInstance().getUserId());
			object.put("goods_id", goodsId);
			object.put("page_size", "" + pageSize);
			if (init) {
				hasMore = true;
				pageIndex = 0;
				object.put("page_index", "" + pageIndex);
			} else {
				object.put("page_index", "" + (pageIndex + 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is the only request here that wraps its handler in a WeakReference, and the only
		// one given the leading true argument.
		BookClubApi.requestBookComments(true, object, new WeakReference<Handler>(pageHandler));
		// The flag stays false until onCommentsLoaded or resetListState sets it.
		loadFinished = false;
	}

	/**
	 * 加载笔记详情
	 */
	final void loadNoteDetail() {
		// The same in-flight guard as loadGoodsDetail applies, so a note detail call made while
		// loading is true is dropped.
		if (!loading) {
			JSONObject object = new JSONObject();
			try {
				object.put("p_version", "1");
				object.put("user_id", AppPrefs.getInstance().getUserId());
				object.put("note_id", noteId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BookClubApi.requestNoteDetail(object, detailHandler);
			loading = true;
			refreshRequested = false;

		}
	}

	/**
	 * 加载笔记详情评论
	 */
	final void loadNoteComments(boolean reload) {
		JSONObject object = new JSONObject();
		try {
			// A reload sends page "0" but leaves pageIndex as it is; pageIndex is corrected when
			// the response's page_index arrives.
			object.put("user_id", AppPrefs.getInstance().getUserId());
			object.put("p_version", "1");
			object.put("note_id", noteId);
			object.put("page_size", "" + pageSize);
			if (reload) {
				hasMore = true;
				object.put("page_index", "0");
			} else {
				object.put("page_index", "" + (pageIndex + 1));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Note comment pages go through NoteJsonParser, but they are handed the same pageHandler
		// as the other comment requests.
		NoteJsonParser.requestReplays(object, pageHandler);
		loadFinished = false;
	}

	/**
	 * 加载分享mp--了解更多
	 */
	public final void loadMpDetail() {
		// This method can serve goods items as well: mp_id wins when both ids are set. It reports
		// through detailCallback rather than a handler.
		if (!loading) {
			JSONObject object = new JSONObject();
			try {
				object.put("p_version", "1");
				object.put("user_id", AppPrefs.getInstance().getUserId());
				if (mpId != null) {
					object.put("mp_id", mpId);
				} else if (goodsId != null) {
					object.put("goods_id", goodsId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			NoteJsonParser.requestMessageDetail(detailCallback, object);
			loading = true;
			refreshRequested = false;

		}
	}

	/**
	 * 加载评论mp--了解更多
	 */
	final void loadMpComments(boolean reload) {
		JSONObject object = new JSONObject();
		try {
			// Unlike the goods and note comment requests, this one sends the session user id.
			object.put("user_id", userId);
			object.put("p_version", "1");
			object.put("mp_id", mpId);
			object.put("page_size", "" + pageSize);
			if (reload) {
				hasMore = true;
				pageIndex = 0;
				object.put("page_index", "" + pageIndex);
			} else {
				object.put("page_index", "" + (pageIndex + 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BookClubApi.requestShareComments(object, pageHandler);
		loadFinished = false;
	}

	/**
	 * 发布mp（了解更多）的评论
	 */
	static void submitComment(MessageDetailActivity messager) {

		// 判断评论 为不为空

		if (!StringUtils2.isNotEmpty(messager.commentInput.getText()
				.toString())) {
			Toast.makeText(messager, R.string.pinglun_zan_noempty, Toast.LENGTH_SHORT).show();
		} else {
			// 判断是笔记评论还是图书评论
			// 评论的笔记
			if (messager.noteId != null) {

				// For notes, a whitespace-only input is also rejected, with a different message.
				if (StringUtils2.isBlank(messager.commentInput.getText()
						.toString())) {
					CommonUtils.showToastFromResource(messager, R.string.content_notnull,messager.context,Toast.LENGTH_SHORT);
				} else {
					JSONObject object = new JSONObject();
					try {
						object.put("p_version", "1");
						object.put("user_id", AppPrefs.getInstance()
								.getUserId());
						object.put("note_comment_content",
								messager.commentInput.getText().toString());
						// A null replyTarget means a comment on the note itself, sent with "-1" as
						// both parent user and parent comment. A reply uses the target comment's
						// own note id and ids.
						if (messager.replyTarget == null) {
							object.put("note_id", messager.noteId);
							// 对笔记进行评论需要的参数
							object.put("p_note_user_id", "-1");
							object.put("p_note_comment_id", "-1");
						} else {
							object.put("note_id", messager.replyTarget.commentNoteId);
							object.put("p_note_user_id", ""
									+ messager.replyTarget.commentUserid);
							object.put("p_note_comment_id",
									messager.replyTarget.commentId);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					NoteJsonParser.requestReplayNote(object,
							new MessageDetailCallback(messager, 2));
					// The text was already copied into the request, so clearing the input here
					// does not affect what is sent.
					messager.hideCommentInput();
				}

			} else {// 评论的图书
				JSONObject object = new JSONObject();
				try {
					// In this branch noteId is null, so the item is an mp post or a goods item.
					object.put("user_id", messager.userId);
					object.put("comment_content", messager.commentInput.getText().toString());
					if (messager.noteId != null) {
						object.put("note_id", messager.noteId);
					} else {
						object.put("mp_id", messager.mpId);
					}

					object.put("p_version", "1");
					// Top-level comments use "-1" for both to_user_id and to_comment_id; replies
					// use the target comment's ids.
					if (messager.replyTarget != null) {
						object.put("to_user_id", "" + messager.replyTarget.commentUserid);
						object.put("to_comment_id", messager.replyTarget.commentId);
					} else {
						// 评论书时候使用的参数
						object.put("to_user_id", "-1");
						object.put("to_comment_id", "-1");
					}

					// Goods items add goods_id and go to the book comment endpoint; otherwise the
					// share comment endpoint is used, each with its own handler.
					if (messager.goodsId != null) {
						object.put("goods_id", messager.goodsId);
						BookClubApi.requestSendBookComment(object, messager.goodsCommentHandler);// 单独的
					} else {
						BookClubApi.requestSendShareComment(object, messager.noteCommentHandler);// 书友会
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The input is hidden even when building the request threw, since the catch only
				// logs.
				messager.hideCommentInput();// 隐藏评论框
			}
		}
	}

	/**
	 * Clears the in-flight state and empties the comment list in place. Because loadFinished is
	 * set true just before the check, the spinner closes whenever refreshRequested is set.
	 */
	public final void resetListState() {
		loading = false;
		loadFinished = true;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (listView != null && refreshRequested && loadFinished) {
			listView.onRefreshComplete();
		}
		dataList.clear();
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新评论数
	 */
	private void bindComments(BookClubEntity bookClub) {
		// Shows the comment count and wires the comment area to click code 2.
		commentCount = bookClub.commentNum;
		CommonUtils.appendIntAndShow(new StringBuilder(),
				commentCount, "",commentCountText);
		commentLayout.setOnClickListener(new MessageDetailClickListener2(this, 2));
	}

	/**
	 * listview收藏 更新 收藏数 、
	 */
	private void bindFavorite(BookClubEntity bookClub) {
		// Both content kinds show the same favorite count and pick the pressed icon when
		// favoriteFlag is non-zero. Only the type 0 branch reads the flag through Integer.valueOf.
		if (bookClub.contentType == 0) {
			CommonUtils.appendIntAndShow(new StringBuilder(),
					bookClub.favoriteNumber, "",saveCountText);
			if (Integer.valueOf(bookClub.favoriteFlag) != 0) {
				saveImg.setImageResource(R.drawable.action_save_press);
			} else {
				saveImg.setImageResource(R.drawable.action_save_nomal);
			}
		} else {
			CommonUtils.appendIntAndShow(new StringBuilder(),
					bookClub.favoriteNumber, "",saveCountText);
			if (bookClub.favoriteFlag != 0) {
				saveImg.setImageResource(R.drawable.action_save_press);
			} else {
				saveImg.setImageResource(R.drawable.action_save_nomal);
			}
		}
		// The favorite click (code 6) receives the whole entity, not just the flag.
		saveLayout.setOnClickListener(new MessageDetailClickListener(this, bookClub, 6));
	}

	/**
	 * 图书内容
	 */
	private void bindBookInfo(BookClubEntity bookClub) {
		// Requires bookClub.book to be non-null. The book name is wrapped in 《》 and an empty
		// preface hides its line.
		bookDescText.setText(bookClub.book.bookDes);
		bookNameText.setText("《" + bookClub.book.bookName + "》");
		bookAuthorText.setText(bookClub.book.bookAuthor);
		if (StringUtils2.isBlank(bookClub.book.bookPerface)) {
			bookPrefaceText.setVisibility(View.GONE);
		} else {
			bookPrefaceText.setVisibility(View.VISIBLE);
			bookPrefaceText.setText(bookClub.book.bookPerface);
		}

		// A takeOffFlag of "0" keeps the card clickable (code 1). Any other value hides the card
		// and shows the taken-off layout instead.
		if ("0".equals(bookClub.book.takeOffFlag)) {
			bookItemLayout.setOnClickListener(new MessageDetailClickListener(this, bookClub, 1));
		} else {
			bookItemLayout.setVisibility(View.GONE);
			bookTakeoffLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 头部的头像、昵称与转发来源
	 */
	static void bindOwnerInfo(MessageDetailActivity activity, BookClubEntity bookClub) {
		// Any contentType other than 0 is shown as forwarded content, with the forwarder's name
		// and text and a "forwarded from" line. Types 2 and 3 name a book in 《》, while the others
		// name the owner.
		if (bookClub.contentType != 0) {
			CommonUtils.appendAndShow(new StringBuilder(""), bookClub.publishTime, activity.publishTimeText);
			activity.shareLayout.setVisibility(View.VISIBLE);
			if (StringUtils2.isNotEmpty(bookClub.forwardText)) {
				activity.userCommentText.setVisibility(View.VISIBLE);
			} else {
				activity.userCommentText.setVisibility(View.GONE);
			}
			activity.userCommentText.setText(bookClub.forwardText);
			activity.userNameText.setText(bookClub.forwardNickName);
			int contentType = bookClub.contentType;
			if (contentType != 2 && contentType != 3) {
				activity.shareDescText.setText(activity.context.getString(R.string.forward_from));
				activity.shareFromText.setText(bookClub.owner.ownerName);
			} else {
				activity.shareDescText.setText(activity.context.getString(R.string.forward_from_book));
				activity.shareFromText.setText("《" + bookClub.owner.ownerName + "》");
			}
		} else {
			// Type 0 clears every forward field so that nothing from a previous binding remains,
			// then shows the owner's name.
			activity.shareLayout.setVisibility(View.GONE);
			activity.userCommentText.setVisibility(View.GONE);
			activity.shareDescText.setText("");
			activity.shareFromText.setText("");
			activity.userCommentText.setText("");
			CommonUtils.appendAndShow(new StringBuilder(""), bookClub.publishTime, activity.publishTimeText);
			activity.userNameText.setText(bookClub.owner.ownerName);
		}
		// Type 0 loads the owner image with the owner placeholder; every other type loads logoUrl
		// with the avatar placeholder.
		if (bookClub.contentType == 0) {
			activity.ownerLoader.displayImage(bookClub.owner.ownerImage, activity.userLogo, null);
		} else {
			activity.avatarLoader.displayImage(bookClub.logoUrl, activity.userLogo, null);
		}
		activity.userLogo.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 0));
	}

	/**
	 * 书头部的封面 下架图片
	 */
	static void bindBookCover(MessageDetailActivity activity, BookClubEntity bookClub) {
		// Nothing changes when the entity has no book. A bookType other than "epub" or "pdf"
		// leaves the PDF badge as it was.
		BookEntity book = bookClub.book;
		if (book != null) {
			if ("0".equals(book.takeOffFlag)) {// 正常
				activity.bookCoverLoader.displayImage(bookClub.book.bookImage, activity.bookImg, null);
				if ("epub".equals(bookClub.book.bookType)) {
					activity.pdfTypeIcon.setVisibility(View.GONE);
				} else if ("pdf".equals(bookClub.book.bookType)) {
					activity.pdfTypeIcon.setVisibility(View.VISIBLE);
				}
			} else {
				activity.bookImg.setImageResource(R.drawable.bf_takeoff_book_bg);
			}
		}
	}

	/**
	 * 操作栏（点赞、评论、收藏等）展示
	 */
	static void bindActions(MessageDetailActivity activity, BookClubEntity bookClub) {
		// Types 0 and 1 show praise, comment, favorite and note counts; other types show comment,
		// favorite and forward. The opposite area is hidden for both.
		int contentType = bookClub.contentType;// 数据详情类型
		if (contentType == 0 || contentType == 1) {
			activity.praiseLayout.setVisibility(View.VISIBLE);
			activity.commentLayout.setVisibility(View.VISIBLE);
			activity.saveLayout.setVisibility(View.VISIBLE);
			activity.noteStatusLayout.setVisibility(View.VISIBLE);
			
			activity.oppositeLayout.setVisibility(View.GONE);
			activity.forwardLayout.setVisibility(View.GONE);
			
			// The praise count is written raw here, while other counts go through
			// CommonUtils.appendIntAndShow.
			activity.praiseNumText.setText(""+bookClub.markNumber);
			if (bookClub.markFlag != 0) {//已点赞
				activity.praiseImg.setImageResource(R.drawable.action_parise_press);
			} else {
				activity.praiseImg.setImageResource(R.drawable.action_parise_nomal);
			}
			activity.praiseLayout.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 7));
			activity.bindComments(bookClub);//评论
			activity.bindFavorite(bookClub);//收藏
			
			CommonUtils.appendIntAndShow(new StringBuilder(),
					bookClub.noteNum, "",activity.noteNumText);
			activity.noteStatusLayout.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 5));
		} else {
			activity.commentLayout.setVisibility(View.VISIBLE);
			activity.saveLayout.setVisibility(View.VISIBLE);
			activity.forwardLayout.setVisibility(View.VISIBLE);
			
			activity.oppositeLayout.setVisibility(View.GONE);
			activity.praiseLayout.setVisibility(View.GONE);
			activity.noteStatusLayout.setVisibility(View.GONE);
			
			activity.bindComments(bookClub);
			activity.bindFavorite(bookClub);
			activity.oppNumText.setText(""+bookClub.oppNum);
			activity.oppositeLayout.setOnClickListener(new MessageDetailClickListener2(activity, 0));
			CommonUtils.appendIntAndShow(new StringBuilder(),
					bookClub.shareNum, "",activity.shareCountText);
			activity.forwardLayout.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 4));
		}
		//评论=0/markNumber 点赞=0  时候actionLine 消失
		if(bookClub.commentNum ==0 && bookClub.markNumber == 0){
			activity.actionsLine.setVisibility(View.GONE);
		}else {
			activity.actionsLine.setVisibility(View.VISIBLE);
		}
	}
	
	static void bindPraiseIcons(MessageDetailActivity activity,
			BookClubEntity bookClub) {
		// Avatars appear only for types 0 and 1 with a positive markNumber. Up to seven come from
		// praiseList, and unused slots are hidden.
		int contentType = bookClub.contentType;// 数据详情类型
		if (contentType == 0 || contentType == 1) {
			if (bookClub.markNumber > 0) {
				activity.praiseIconsLayout.setVisibility(View.VISIBLE);
				
				List praiseList = bookClub.praiseList;
				
				if(activity.praiseIcons != null){
					// The loop fills slots by praiseList size, not by markNumber. For example,
					// markNumber 3 with three users shows slots 0 to 2 and hides 3 to 6.
					for(int i=0;i<7;i++){
						if(i<praiseList.size()){
							UserInfoEntity user = (UserInfoEntity) praiseList.get(i);
							activity.praiseIcons[i].setVisibility(View.VISIBLE);
							if(StringUtils2.isNotEmpty(user.userInfoLogo)){
								activity.avatarLoader.displayImage(user.userInfoLogo, activity.praiseIcons[i],null);
							}else {
								activity.praiseIcons[i].setImageResource(R.drawable.default_people_img);
							}
							activity.praiseIcons[i].setOnClickListener(new DispatchClickListener(8, activity,user));
						}else {
							activity.praiseIcons[i].setVisibility(View.GONE);
						}
					}
				}
				// The "more" tile depends on markNumber alone: 10 praises shows it, and 7 hides
				// it.
				if(bookClub.markNumber > 7){
					activity.praiseMoreText.setVisibility(View.VISIBLE);
					activity.praiseMoreText.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 8));
				}else {
					activity.praiseMoreText.setVisibility(View.GONE);
				}
			}else {
				activity.praiseIconsLayout.setVisibility(View.GONE);
			}
		}else {
			activity.praiseIconsLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 内容区域展示
	 */
	static void bindContentByType(MessageDetailActivity activity,
			BookClubEntity bookClub) {
		// Type 3 shows an abstract, 0 and 1 show the book card, and 2 shows a note. Any other type
		// matches no case and leaves the content views untouched.
		int contentType = bookClub.contentType;
		switch (contentType) {
		case 3:
			activity.bookRootLayout.setVisibility(View.GONE);
			activity.sourceContentLayout.setVisibility(View.GONE);
			activity.originContentLayout.setVisibility(View.VISIBLE);
			activity.originContentLayout.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 2));
			// The abstract source shows only when both the book and the abstract have take-off
			// flag "0"; otherwise the taken-off layout replaces it.
			if ("0".equals(bookClub.book.takeOffFlag)&&"0".equals(bookClub.abstr.take_off_flag)) {
				activity.noteSummSourceText.setVisibility(View.VISIBLE);
				activity.notesumIconText.setVisibility(View.VISIBLE);
				CommonUtils.appendAndShow(new StringBuilder(
						"\u3000\u3000\u3000"), bookClub.abstr.abstract_source,activity.noteSummSourceText);
				activity.summTakeoffLayout.setVisibility(View.GONE);
			} else{
				activity.noteSummSourceText.setVisibility(View.GONE);
				activity.notesumIconText.setVisibility(View.GONE);
				activity.summTakeoffLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 0:
			activity.bookRootLayout.setVisibility(View.VISIBLE);
			activity.sourceContentLayout.setVisibility(View.GONE);
			activity.originContentLayout.setVisibility(View.GONE);
			activity.bindBookInfo(bookClub);
			break;
		case 1:
			activity.bookRootLayout.setVisibility(View.VISIBLE);
			activity.sourceContentLayout.setVisibility(View.GONE);
			activity.originContentLayout.setVisibility(View.GONE);
			activity.bindBookInfo(bookClub);
			break;
		case 2:
			activity.bookRootLayout.setVisibility(View.GONE);
			activity.originContentLayout.setVisibility(View.GONE);
			activity.sourceContentLayout.setVisibility(View.VISIBLE);
			// All three note layouts are hidden first; the branch below makes visible only the one
			// matching note_type.
			activity.notePicLayout.setVisibility(View.GONE);
			activity.noteAudioLayout.setVisibility(View.GONE);
			activity.noteTxtLayout.setVisibility(View.GONE);
			activity.sourceContentLayout.setOnClickListener(new MessageDetailClickListener(activity, bookClub, 3));
			// note_type "2" is a picture note, "3" an audio note, and any other value a text note.
			// Each shows its content only when the book and the note both have take-off flag "0".
			if ("2".equals(bookClub.note.note_type)) {
				if ("0".equals(bookClub.book.takeOffFlag)
						&& "0".equals(bookClub.note.take_off_flag)) {
					activity.noteSourceText.setVisibility(View.VISIBLE);
					CommonUtils.appendAndShow(new StringBuilder(
							"\u3000\u3000\u3000"), bookClub.note.note_source_content,activity.noteSourceText);
					activity.notePicLayout.setBackgroundResource(R.drawable.more_notes_bg);
					activity.noteIconText.setVisibility(View.VISIBLE);
					activity.noteTxtView.setVisibility(View.VISIBLE);
					activity.noteTakeoffLayout.setVisibility(View.GONE);
					activity.notePicLayout.setVisibility(View.VISIBLE);
					NotesEntity note = bookClub.note;
					activity.contentImageLoader.displayImage(note.note_media_path, activity.notePicImg,null );
					String picPath = note.note_media_path;
					// The extension of the media path decides the GIF badge and the listener mode:
					// 1 for "gif", 0 for anything else.
					String fileType = FileUtils.getExtension(picPath);
					if ("gif".equals(fileType)) {
						activity.notePicGifImg.setVisibility(View.VISIBLE);
						activity.notePicImg.setOnClickListener(new MessageImageClickListener(activity,note,1));
					} else {
						activity.notePicGifImg.setVisibility(View.GONE);
						activity.notePicImg.setOnClickListener(new MessageImageClickListener(activity,note,0));
					}
				} else {
					activity.noteTakeoffLayout.setVisibility(View.VISIBLE);
					activity.noteSourceText.setVisibility(View.GONE);
					activity.noteIconText.setVisibility(View.INVISIBLE);
					activity.noteTxtView.setVisibility(View.GONE);
					activity.notePicLayout.setVisibility(View.GONE);
				}
			} else if ("3".equals(bookClub.note.note_type)) {
				if ("0".equals(bookClub.book.takeOffFlag) && "0".equals(bookClub.note.take_off_flag)) {
					activity.noteIconText.setVisibility(View.VISIBLE);
					activity.noteSourceText.setVisibility(View.VISIBLE);
					activity.noteTxtView.setVisibility(View.VISIBLE);
					activity.noteSourceText.setText("\u3000\u3000\u3000" + bookClub.note.note_source_content);
					// The player is a shared singleton, so setting autoPlay here affects every
					// user of it.
					VoicePlayer voicePlayer = VoicePlayer.getInstance();
					voicePlayer.autoPlay = true;
					// The id is the part of mpId from index 9 on. For example, a 12-character mpId
					// ending in "123" gives 123. A shorter or non-numeric mpId throws, which is
					// logged, and id stays 0.
					int id = 0;
					try {
						id = Integer.valueOf(bookClub.mpId.substring(9,
								bookClub.mpId.length()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The bubble animates only when this item's id matches playingId; otherwise it
					// is shown stopped.
					if (activity.playingId != id) {
						VoicePlayer.getInstance().getAnimation();
						activity.audioBubble.showStopped();
					} else {
						activity.audioBubble.startWaveAnimation(VoicePlayer.getInstance()
								.getAnimation());
					}
					activity.audioBubble.listener = new PageActionCallback(activity,voicePlayer,bookClub,1);
					// The duration is shown with a '' suffix, e.g. 15 becomes 15''.
					activity.audioBubble.setTime(bookClub.note.spackTime + "''");
					activity.audioBubble.mainLayout.setOnClickListener(new DialogClickListener(activity,voicePlayer,bookClub,3));
					activity.noteTakeoffLayout.setVisibility(View.GONE);
					activity.noteAudioLayout.setVisibility(View.VISIBLE);
				} else {
					activity.noteTakeoffLayout.setVisibility(View.VISIBLE);
					activity.noteTxtView.setVisibility(View.GONE);
					activity.noteSourceText.setVisibility(View.GONE);
					activity.noteIconText.setVisibility(View.INVISIBLE);
					activity.noteAudioLayout.setVisibility(View.GONE);
				}
			} else {
				if ("0".equals(bookClub.book.takeOffFlag) && "0".equals(bookClub.note.take_off_flag)) {
					activity.noteIconText.setVisibility(View.VISIBLE);
					activity.noteSourceText.setVisibility(View.VISIBLE);
					activity.noteTxtView.setVisibility(View.VISIBLE);
					CommonUtils.appendAndShow(new StringBuilder("\u3000\u3000\u3000"),
								bookClub.note.note_source_content, activity.noteSourceText);
					activity.noteTxtLayout.setBackgroundResource(R.drawable.more_notes_bg);
					activity.noteTxtView.setText(bookClub.note.note_text_content);
					activity.noteTakeoffLayout.setVisibility(View.GONE);
					activity.noteTxtLayout.setVisibility(View.VISIBLE);
				} else {
					activity.noteTxtView.setVisibility(View.GONE);
					activity.noteSourceText.setVisibility(View.GONE);
					activity.noteIconText.setVisibility(View.INVISIBLE);
					activity.noteTakeoffLayout.setVisibility(View.VISIBLE);
					activity.noteTxtLayout.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (commentInputLayout.getVisibility() == View.GONE)
				return super.dispatchTouchEvent(ev);
			int[] inputLocation = { 0, 0 };
			commentInput.getLocationInWindow(inputLocation);
			// Bounds come from window locations; the comparisons are strict, so a press exactly on
			// an edge pixel counts as outside.
			int left = inputLocation[0], top = inputLocation[1], bottom = top + commentInput.getHeight(), right = left
					+ commentInput.getWidth();
			boolean hide = true;
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				hide = false;
			}
			int[] sendLocation = { 0, 0 };
			sendButton.getLocationInWindow(sendLocation);
			int left2 = sendLocation[0], top2 = sendLocation[1], bottom2 = top2
					+ sendButton.getHeight(), right2 = left2
					+ sendButton.getWidth();
			if (ev.getX() > left2 && ev.getX() < right2 && ev.getY() > top2
					&& ev.getY() < bottom2) {
				hide = false;
			}

			if (hide) {
				hideCommentInput();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public final boolean hasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the text and hides the bar and keyboard. replyTarget is left as it is until the next
	 * showReplyInput call replaces it.
	 */
	public final void hideCommentInput() {
		
		commentInput.setText("");
		commentInputLayout.setVisibility(View.GONE);
		DisplayUtils.hideKeyboard(commentInputLayout);
	}

	/**
	 * A null comment means a comment on the item itself. A non-null one sets the reply hint and
	 * stores the target that submitComment reads.
	 */
	public final void showReplyInput(CommentEntity comment) {
		if (comment != null) {
			commentInput.setHint(getString(R.string.replay)
					+ ":" + comment.commentUsername);
			replyTarget = comment;
		} else {
			commentInput.setHint("");
			replyTarget = null;
		}
		commentInputLayout.setVisibility(View.VISIBLE);
		commentInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Handles a comment page: clears the in-flight flags, takes pageIndex from the response and
	 * merges the rows into dataList.
	 */
	public final void onCommentsLoaded(JSONObject response, ArrayList list) {
		loading = false;
		loadFinished = true;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (listView != null && refreshRequested && loadFinished) {
			listView.onRefreshComplete();
		}
		
		// optInt returns 0 when page_index is missing, so such a response is treated as a first
		// page.
		int index = response.optInt("page_index");// 页码
		pageIndex = index;
		// A short page ends paging; for example, 13 rows with pageSize 20 sets hasMore to false.
		if (list.size() < pageSize) {
			hasMore = false;
		}
		// A page after the first is appended. A first page always replaces the list, so an
		// empty page 0 clears the rows already shown.
		if (index > 0) {// 加载更多
			dataList.addAll(list);
		} else {
			dataList.clear();
			dataList.addAll(list);
		}
		// The adapter is created once, on the first page, with mode 0 for goods items and 1
		// otherwise; later pages only notify it.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		} else {
			if (goodsId != null) {
				listAdapter = new CommentAdapter2(this, dataList, mpId,
						goodsId, 0, listHandler);
			} else {
				listAdapter = new CommentAdapter2(this, dataList, mpId,
						goodsId, 1, listHandler);
			}
			listView.setAdapter(listAdapter);
		}

	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			loadNoteDetail();
			break;
		case 102:
			loadMpDetail();
			break;
		default:
			break;
		}

	}

}
