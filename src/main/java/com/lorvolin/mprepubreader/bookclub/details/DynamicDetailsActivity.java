/*
 * Shows the detail page of one book-club post: a header view with the poster, forwarded text, a
 * book card or note, and the names of users who liked it sits above a pull-to-refresh list of
 * comments, with a bottom input for posting comments or replies. onCreate builds all views,
 * popups, dialogs and image loaders, reads mpId, fromMessage and position from the intent, and
 * then creates BookClubDetailPresenter with this activity as its DetailsView. The DetailsView
 * methods below then do the work: bindEntity fills the header by contentType, the onData methods
 * refresh the comment adapter, and deleteItemAndFinish closes the page. Changes that other screens
 * may show are announced with broadcasts carrying the post's mpId or its list position.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import app.adapter.CommentAdapter2;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import app.dialog.CommentOptionsDialog;
import app.dialog.ReplySelectListener;
import app.settings.AppPrefs;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import viewutil.DisplayUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookPraiseListActivity;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.widgets.nomal.ReportDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DynamicDetailsActivity extends BaseActivity implements DetailsView, ReplySelectListener {
    /**
     * Running pixel width of the praise "more" label, reset by bindPraises and then set by
     * createPraiseMoreView; it is the starting value of the width budget for the liker names.
     */
    private float praiseTextWidth;
    private LinearLayout bookItemLayout;
    private CircleImageView avatarImage;
    private TextView userNameText, publishTimeText, forwardText, originalUserNameText, noteSourceText, noteBookNameText;
    private RelativeLayout bookCoverLayout;
    private ImageView bookCoverImage, bookTypeImage, notePicImage, noteGifImage, praiseImage;
    ImageView saveImage;
    private TextView bookNameText, bookAuthorText, bookDescText, commentCountText, shareCountText, praiseCountText, saveCountText, noteTextView;
    private LinearLayout praiseIconsLayout, sourceContentLayout;
    private PullToRefreshListView commentListView;
    private View forwardLayout, praiseLayout, saveLayout, headerView, noteLine, noteTextLayout, noteAudioLayout, noteContextLayout, notePicLayout, commentLayout;
    View deleteText, selectReportView;
    EditText commentEditText;
    /**
     * Comment the user is replying to, set by showReplyInput; null means the next send is a plain
     * comment on the post.
     */
    CommentEntity replyTarget;
    String currentUserId;
    int[] selectedPositions = {-1, -1};
    /**
     * Row index of this post in the list that opened the page, read from the "position" extra; it
     * is sent back unchanged in the delete broadcast, and -1 when the extra is absent.
     */
    int listPosition = -1;

    /**
     * Set only by bindEntity; methods that read it, such as openShare and sendRefreshBroadcast,
     * depend on bindEntity having run first.
     */
    BookClubEntity bookClubEntity;
    private CommentAdapter2 commentAdapter;
    private ImageLoader avatarLoader, noteImageLoader, pressIconLoader, bookCoverLoader;
    /**
     * Set from the intent near the end of onCreate, after the title has already been chosen from
     * the same extra.
     */
    boolean fromMessage = false;//是否来自消息中心
    private String mpId;
    public PopupWindow praiseListPopup;
    PopupWindow reportPopup;
    private View collectionPopupView, reportPopupView, commentInputLayout;
    TitleBarView titleBar;
    CommentOptionsDialog commentController;
    Dialog confirmDialog;//删除
    TextView commentSendButton;
    ReportDialog loadingDialog;
    BookClubDetailPresenter presenter;
    Context context;
    private FootprintDao bookCollectionManager;
    private Handler uiHandler;
    //手机屏幕宽度
    private int screenWidth;
    AudioPlayBubble spackView;
    boolean audioLocked; // taps on the note's audio bubble are ignored while set
    int[] location = new int[2]; // screen position of the title bar, to anchor the report popup
    /**
     * Compared with the number parsed from mpId when an audio note is bound; while it stays -1 no
     * parsed value matches, so the bubble starts in its stopped state.
     */
    int playingPosition = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_details);
        // The weak reference is dereferenced at once, so context simply ends up referring to this
        // activity.
        context = new WeakReference<Context>(this).get();
        titleBar = (TitleBarView) findViewById(R.id.tbv_title_bar);
        // The title set here is replaced just below by the one chosen from the fromMessage extra.
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.bookfriend_detail));
        // The fromMessage extra is read from the intent here, because the field is set further
        // down.
        if (getIntent().getBooleanExtra("fromMessage", false)) {
            titleBar.setTitle(getString(R.string.message_detail));
        } else {
            titleBar.setTitle(getString(R.string.bookfriend_detail));
        }
        // The header is inflated without a parent and added to the list as a header view further
        // down, so it scrolls together with the comments.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_details_head, null);
        avatarImage = (CircleImageView) headerView.findViewById(R.id.iv_dynamic_details_user_logo);
        userNameText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_user_name);
        publishTimeText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_publish_time);
        forwardText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_user_comment);
        noteLine = headerView.findViewById(R.id.v_note_line);
        sourceContentLayout = (LinearLayout) headerView.findViewById(R.id.ll_dynamic_details_source_content);
        originalUserNameText = (TextView) headerView.findViewById(R.id.tv_original_user_name);//原创用户标记
        noteContextLayout = headerView.findViewById(R.id.i_note_context);//笔记模块
        //笔记,文字部分
        noteTextLayout = headerView.findViewById(R.id.note_txt_layout);
        noteTextView = (TextView) headerView.findViewById(R.id.note_text_txt);
        //笔记,图片部分
        notePicLayout = headerView.findViewById(R.id.note_pic_layout);
        notePicImage = (ImageView) headerView.findViewById(R.id.note_pic_img);
        noteGifImage = (ImageView) headerView.findViewById(R.id.note_pic_img_gif);//gif图片播放标识
        //笔记,语音部分
        noteAudioLayout = headerView.findViewById(R.id.note_audio_layout);
        spackView = (AudioPlayBubble) headerView.findViewById(R.id.spack_view);
        noteSourceText = (TextView) headerView.findViewById(R.id.tv_note_source);
        noteBookNameText = (TextView) headerView.findViewById(R.id.tv_note_book_name);
        bookItemLayout = (LinearLayout) headerView.findViewById(R.id.ll_dynamic_details_book_item);
        bookCoverLayout = (RelativeLayout) headerView.findViewById(R.id.rl_dynamic_details_book_cover_item);
        bookCoverImage = (ImageView) headerView.findViewById(R.id.iv_dynamic_details_book_cover);
        bookTypeImage = (ImageView) headerView.findViewById(R.id.iv_dynamic_details_type_img);
        bookNameText = (TextView) headerView.findViewById(R.id.tv_book_name);
        bookAuthorText = (TextView) headerView.findViewById(R.id.tv_author_name);
        bookDescText = (TextView) headerView.findViewById(R.id.tv_book_description);
        praiseIconsLayout = (LinearLayout) headerView.findViewById(R.id.ll_dynamic_details_praise_icons_layout);
        forwardLayout = headerView.findViewById(R.id.ll_dynamic_details_user_forward);
        shareCountText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_share_count);
        commentLayout = headerView.findViewById(R.id.ll_dynamic_details_user_comment);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_comment_count);
        praiseLayout = headerView.findViewById(R.id.ll_dynamic_details_user_praise);
        praiseImage = (ImageView) headerView.findViewById(R.id.iv_dynamic_details_praise_img);
        praiseCountText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_praise_num);
        saveLayout = headerView.findViewById(R.id.rl_dynamic_details_user_save);
        saveImage = (ImageView) headerView.findViewById(R.id.iv_dynamic_details_save_img);
        saveCountText = (TextView) headerView.findViewById(R.id.tv_dynamic_details_save_count);
        // The source block and the book card start hidden; bindEntity shows the one that matches
        // the post's contentType.
        sourceContentLayout.setVisibility(View.GONE);
        bookItemLayout.setVisibility(View.GONE);
        commentListView = (PullToRefreshListView) findViewById(R.id.ptr_comment_list);
        commentListView.setShowIndicator(false);
        // Transcript mode is disabled so the list does not jump to the bottom when the adapter's
        // data changes.
        commentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        // The header must be added before bindEntity calls setAdapter, because a plain ListView
        // may reject header views added after an adapter on older platform versions.
        commentListView.getRefreshableView().addHeaderView(headerView);
        // Each listener gets this activity, so it can call back into the package-private fields
        // and methods here.
        commentListView.getRefreshableView().setOnItemClickListener(new CommentItemClickListener(this));
        commentListView.setOnRefreshListener(new DetailsCommentCallback(this));
        commentListView.getRefreshableView().setOnItemLongClickListener(new CommentLongClickListener(this));
        if (loadingDialog == null) {
            loadingDialog = new ReportDialog(context);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        reportPopupView = inflater.inflate(R.layout.report_popwindow_view, null);
        deleteText = reportPopupView.findViewById(R.id.delete_text);
        selectReportView = reportPopupView.findViewById(R.id.select_report);
        // Report/delete popup shown from the title bar's right button; its two entries are wired
        // to action codes 8 and 9 just below.
        reportPopup = new PopupWindow(reportPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击其他地方消失
        reportPopup.setOutsideTouchable(true);
        reportPopup.setTouchable(true);
        // PopupWindow needs a non-null background drawable for outside touches to dismiss it on
        // older platform versions; an empty BitmapDrawable satisfies that without drawing
        // anything.
        reportPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        reportPopup.setAnimationStyle(R.style.popupAnimations);
        selectReportView.findViewById(R.id.select_report).setOnClickListener(new DetailsActionClickListener(this, 8));
        deleteText.setOnClickListener(new DetailsActionClickListener(this, 9));
        // Delete confirmation dialog; its cancel and confirm buttons use action codes 10 and 11,
        // and it is opened through showConfirmDialog.
        confirmDialog = new Dialog(context, R.style.CustomDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.comfirm_dialog, null);
        TextView deleteBook = (TextView) toastRoot.findViewById(R.id.comfirm_text);
        deleteBook.setText(R.string.confirm_delete);
        TextView deleteCanel = (TextView) toastRoot.findViewById(R.id.cancel_text);
        deleteCanel.setOnClickListener(new DetailsActionClickListener(this, 10));
        ((TextView) toastRoot.findViewById(R.id.sure_text)).setOnClickListener(new DetailsActionClickListener(this, 11));
        confirmDialog.setContentView(toastRoot);
        collectionPopupView = LayoutInflater.from(this).inflate(R.layout.cancl_collectionpop, null);
        TextView popText = ((TextView) collectionPopupView.findViewById(R.id.text));
        popText.setText(R.string.receive_free_books);
        // Full-screen popup whose background view and two buttons are wired to action codes 14, 15
        // and 16.
        praiseListPopup = new PopupWindow(collectionPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        praiseListPopup.setAnimationStyle(R.style.popupAnimations);
        praiseListPopup.setOutsideTouchable(true);
        praiseListPopup.setTouchable(true);
        collectionPopupView.findViewById(R.id.parentview).setOnClickListener(new DetailsActionClickListener(this, 14));
        collectionPopupView.findViewById(R.id.cancl_collection).setOnClickListener(new DetailsActionClickListener(this, 15));
        collectionPopupView.findViewById(R.id.delete_collection).setOnClickListener(new DetailsActionClickListener(this, 16));


        // Bottom comment bar; it stays hidden until showReplyInput makes it visible, and
        // dispatchTouchEvent and onCommentPosted hide it again.
        commentInputLayout = findViewById(R.id.main_comment_layout_input);
        commentEditText = (EditText) findViewById(R.id.comment_input_edittext);
        commentSendButton = (TextView) findViewById(R.id.comment_btn_send);
        commentSendButton.setOnClickListener(new DetailsActionClickListener(this, 12));
        // The watcher gets this activity; typed text is read back through commentEditText.
        commentEditText.addTextChangedListener(new CommentTextWatcher(this));
        sourceContentLayout.setVisibility(View.GONE);
        bookItemLayout.setVisibility(View.GONE);
        AppPrefs.getInstance();
        // The user id is read once here and reused for ownership checks, such as the comefrom flag
        // in openUserHome and the note save icon.
        currentUserId = AppPrefs.getUserId();
        Intent intent = getIntent();
        mpId = intent.getStringExtra("mpId");
        fromMessage = intent.getBooleanExtra("fromMessage", false);
        listPosition = intent.getIntExtra("position", -1);
        // Pixel sizes from dimension resources: iconSize is used for avatar and press-icon
        // loading, noteSize for note pictures and book covers.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_width);
        int noteSize = context.getResources().getDimensionPixelSize(R.dimen.icon_content_width);
        screenWidth = DisplayUtils.getScreenWidth(context);
        bookCollectionManager = DatabaseManager.getInstance().getBookDao();
        avatarLoader = new ImageLoader(context, 0, 0);
        noteImageLoader = new ImageLoader(context, 0, 0);
        pressIconLoader = new ImageLoader(context, 0, 0);
        bookCoverLoader = new ImageLoader(context, 0, 0);
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        noteImageLoader.setDefaultImage(R.drawable.loading_default_img);
        pressIconLoader.setDefaultImage(R.drawable.default_pressicon);
        bookCoverLoader.setDefaultImage(R.drawable.default_book_icon);
        avatarLoader.setImageSize(iconSize, iconSize);
        pressIconLoader.setImageSize(iconSize, iconSize);
        noteImageLoader.setImageSize(noteSize, noteSize);
        bookCoverLoader.setImageSize(noteSize, noteSize);
        // Handed to CommentAdapter2 in bindEntity, so adapter rows can post messages back to this
        // activity.
        uiHandler = new DetailsHandler(this);

        /** 设置Item的宽高 */
        avatarImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 10, screenWidth / 10));
        /** 根据手机宽度动态调整布局高度  */
        int height = screenWidth * 42 / 100;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookItemLayout.getLayoutParams();
        params.height = height;
        bookItemLayout.setLayoutParams(params);
        titleBar.getBackButton().setOnClickListener(new DetailsActionClickListener(this, 13));
        titleBar.getRightImage().setOnClickListener(new DetailsActionClickListener(this, 17));
        // The presenter is created only after every view exists, because this activity is passed
        // to it as the view it reports back to.
        presenter = new BookClubDetailPresenter(getApplicationContext(), this, currentUserId, mpId, bookCollectionManager);
        presenter.initCallbacks();
        if (commentController == null)
            commentController = new CommentOptionsDialog(this);
        // Makes the options dialog call onReplySelected on this activity.
        commentController.listener = this;
    }

    @Override
    public void onReplySelected(int position) {
        List<CommentEntity> list = presenter.getComments();
        CommentEntity entity = list.get(position - 2);
        showReplyInput(entity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openShare uses, so a successful share reloads the likers and
        // tells other screens to refresh this post.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            presenter.loadLikers();
            sendRefreshBroadcast();
        }
    }

    /**
     * 刷新保存按钮状态
     */
    private void refreshSaveState() {
        saveCountText.setText(bookClubEntity.book.footprintCount);
        if (bookCollectionManager.exists(bookClubEntity.book.bookId, currentUserId)) {
            saveImage.setImageResource(R.drawable.action_save_success);
        } else {
            saveImage.setImageResource(R.drawable.action_no_save_selector);
        }
    }


    /**
     * 刷新页面普通头部信息内容，包括头像，昵称，更新时间，评论文本
     */
    private void bindCommonHeader() {
        if (!TextUtils.isEmpty(bookClubEntity.logoUrl)) {
            avatarLoader.displayImage(bookClubEntity.logoUrl, avatarImage, null);
        } else {
            avatarImage.setImageResource(R.drawable.default_people_img);
        }
        userNameText.setText(bookClubEntity.forwardNickName);
        publishTimeText.setText(bookClubEntity.publishTime);
        // The pattern must match the whole string, so text made only of whitespace, such as "   ",
        // counts as empty and hides the view.
        if (!TextUtils.isEmpty(bookClubEntity.forwardText) && !bookClubEntity.forwardText.matches("\\s+")) {
            forwardText.setVisibility(View.VISIBLE);
            forwardText.setText(bookClubEntity.forwardText);
        } else {
            forwardText.setVisibility(View.GONE);
        }
    }


    @Override
    public void bindEntity(BookClubEntity entity) {
        this.bookClubEntity = entity;
        // A new adapter is built on every bind, and it wraps the presenter's comment list rather
        // than a copy, so notifyDataSetChanged after the presenter changes that list shows the new
        // rows.
        commentAdapter = new CommentAdapter2(context, (ArrayList) presenter.getComments(), mpId, bookClubEntity.book.bookId, bookClubEntity.contentType, uiHandler);
        commentListView.setAdapter(commentAdapter);
        // The "more" button is shown for every post type, and case 0 below hides it again.
        titleBar.getRightImage().setVisibility(View.VISIBLE);
        titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_more_selector, 0, 0);
        titleBar.getRightImage().setText(R.string.more);
        shareCountText.setText(entity.shareNum + "");
        forwardLayout.setOnClickListener(new DetailsActionClickListener(this, 18));
        commentCountText.setText(bookClubEntity.commentNum + "");
        commentLayout.setOnClickListener(new DetailsActionClickListener(this, 19));
        praiseCountText.setText(bookClubEntity.markNumber + "");
        // Any non-zero markFlag shows the liked icon; 0 shows the not-liked one.
        if (entity.markFlag != 0) {
            praiseImage.setImageResource(R.drawable.action_parise_selector);
        } else {
            praiseImage.setImageResource(R.drawable.action_no_parise_selector);
        }
        praiseLayout.setOnClickListener(new DetailsActionClickListener(this, 20));
        // With an empty praiseList the names row is hidden and bindPraises is not called.
        if (bookClubEntity.praiseList.isEmpty()) {
            praiseIconsLayout.setVisibility(View.GONE);
        } else {
            praiseIconsLayout.setVisibility(View.VISIBLE);
            bindPraises(entity);
        }
        // contentType picks the header layout: 0 shows the book owner with the book card, 1 shows
        // the forwarder's header with the book card, 2 shows a note, and any other value keeps
        // only the counts bound above.
        switch (entity.contentType) {
            case 0:
                titleBar.getRightImage().setVisibility(View.GONE);
                bookItemLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bookClubEntity.owner.ownerImage)) {
                    avatarLoader.displayImage(DisplayUtils.getImageUrl(bookClubEntity.owner.ownerImage), avatarImage, null);
                } else {
                    avatarImage.setImageResource(R.drawable.default_pressicon);
                }
                // Names longer than eight characters are cut; for example, a ten-character name
                // shows its first eight characters followed by "...".
                if (bookClubEntity.owner.ownerName.length() > 8) {
                    userNameText.setText(bookClubEntity.owner.ownerName.substring(0, 8) + "...");
                } else {
                    userNameText.setText(bookClubEntity.owner.ownerName);
                }
                publishTimeText.setText(bookClubEntity.publishTime);
                // Here the text is shown when forwardText has content and hidden when it is empty.
                if (!TextUtils.isEmpty(bookClubEntity.forwardText)) {
                    forwardText.setVisibility(View.VISIBLE);
                    forwardText.setText(bookClubEntity.forwardText);
                } else {
                    forwardText.setVisibility(View.GONE);
                }

                // Only a takeOffFlag of "0" loads the cover; any other value shows the taken-off
                // background. The type badge is shown only for "pdf".
                if ("0".equals(bookClubEntity.book.takeOffFlag)) {
                    bookCoverLoader.displayImage(DisplayUtils.getImageUrl(bookClubEntity.book.bookImage), bookCoverImage, null);
                    if ("epub".equals(bookClubEntity.book.bookType)) {
                        bookTypeImage.setVisibility(View.GONE);
                    } else if ("pdf".equals(bookClubEntity.book.bookType)) {
                        bookTypeImage.setVisibility(View.VISIBLE);
                    } else {
                        bookTypeImage.setVisibility(View.GONE);
                    }
                } else {
                    bookCoverImage.setImageResource(R.drawable.bf_takeoff_book_bg);
                }
                bookNameText.setText(String.format(context.getString(R.string.book_club_book_name), bookClubEntity.book.bookName));
                bookAuthorText.setText(bookClubEntity.book.bookAuthor);
                // The line is hidden when bookDes is empty.
                if (StringUtils2.isEmpty(bookClubEntity.book.bookDes)) {
                    bookDescText.setVisibility(View.GONE);
                } else {
                    bookDescText.setVisibility(View.VISIBLE);
                    bookDescText.setText(bookClubEntity.book.bookDes);
                }
                DetailsActionClickListener clickListener = new DetailsActionClickListener(this, 4);
                avatarImage.setOnClickListener(clickListener);
                userNameText.setOnClickListener(clickListener);
                bookCoverLayout.setOnClickListener(new DetailsActionClickListener(this, 5));
                refreshSaveState();
                // The saved state is read once at bind time and given to the listener, so it only
                // changes after the next bind.
                boolean exists = bookCollectionManager.exists(bookClubEntity.book.bookId, currentUserId);
                saveLayout.setOnClickListener(new AddBookClickListener(this, exists));
                break;
            case 1:
                bindCommonHeader();
                bookItemLayout.setVisibility(View.VISIBLE);
                // An empty image path shows the default book icon before takeOffFlag is checked,
                // so a post without a cover never loads an image.
                if (!TextUtils.isEmpty(bookClubEntity.book.bookImage)) {
                    if ("0".equals(bookClubEntity.book.takeOffFlag)) {
                        bookCoverLoader.displayImage(DisplayUtils.getImageUrl(bookClubEntity.book.bookImage), bookCoverImage, null);
                        if ("epub".equals(bookClubEntity.book.bookType)) {
                            bookTypeImage.setVisibility(View.GONE);
                        } else if ("pdf".equals(bookClubEntity.book.bookType)) {
                            bookTypeImage.setVisibility(View.VISIBLE);
                        } else {
                            bookTypeImage.setVisibility(View.GONE);
                        }
                    } else {
                        bookCoverImage.setImageResource(R.drawable.bf_takeoff_book_bg);
                    }
                } else {
                    bookCoverImage.setImageResource(R.drawable.default_book_icon);
                }
                bookNameText.setText(String.format(context.getString(R.string.book_club_book_name), bookClubEntity.book.bookName));
                bookAuthorText.setText(bookClubEntity.book.bookAuthor);
                if (StringUtils2.isEmpty(bookClubEntity.book.bookDes)) {
                    bookDescText.setVisibility(View.GONE);
                } else {
                    bookDescText.setVisibility(View.VISIBLE);
                    bookDescText.setText(bookClubEntity.book.bookDes);
                }
                avatarImage.setOnClickListener(new DetailsActionClickListener(this, 6));
                bookCoverLayout.setOnClickListener(new DetailsActionClickListener(this, 7));
                refreshSaveState();
                boolean exis = bookCollectionManager.exists(bookClubEntity.book.bookId, currentUserId);
                saveLayout.setOnClickListener(new AddBookClickListener(this, exis));
                break;
            case 2://笔记推荐
                refreshCommonHeaderForNote();
                break;
            default:
                break;
        }
    }

    /**
     * Resets every note part to hidden, then shows the parts that note_type needs: "0" hides the
     * whole note block, "1" shows text, "2" a picture, and "3" an audio bubble; any other value
     * keeps just the reset. Afterwards it binds the note's source, book name, click actions 0 to
     * 3, and its own save state and action 21.
     */
    private void refreshCommonHeaderForNote() {
        bindCommonHeader();
        sourceContentLayout.setVisibility(View.VISIBLE);
        originalUserNameText.setText(String.format(
                getString(R.string.original_user_name), bookClubEntity.note.userName));
        notePicLayout.setVisibility(View.GONE);
        noteAudioLayout.setVisibility(View.GONE);
        noteTextLayout.setVisibility(View.GONE);
        noteContextLayout.setVisibility(View.VISIBLE);
        noteLine.setVisibility(View.VISIBLE);
        switch (bookClubEntity.note.note_type) {
            case "0":
                noteContextLayout.setVisibility(View.GONE);
                noteLine.setVisibility(View.GONE);
                break;
            case "1":
                noteSourceText.setVisibility(View.VISIBLE);
                noteTextView.setVisibility(View.VISIBLE);
                noteSourceText.setText(bookClubEntity.note.note_source_content);
                noteTextView.setText(bookClubEntity.note.note_text_content);
                noteTextLayout.setVisibility(View.VISIBLE);
                // After the text has been shown, a note whose text is only whitespace hides the
                // text block and the separator line again.
                if (!TextUtils.isEmpty(bookClubEntity.note.note_text_content.trim())) {
                    noteTextLayout.setVisibility(View.VISIBLE);
                    noteTextView.setText(bookClubEntity.note.note_text_content);
                    noteLine.setVisibility(View.VISIBLE);
                } else {
                    noteTextLayout.setVisibility(View.GONE);
                    noteLine.setVisibility(View.GONE);
                }
                break;
            case "2":
                noteSourceText.setVisibility(View.VISIBLE);
                noteSourceText.setText(bookClubEntity.note.note_source_content);
                noteTextView.setVisibility(View.VISIBLE);
                notePicLayout.setVisibility(View.VISIBLE);
                final NotesEntity note = bookClubEntity.note;
                noteImageLoader.displayImage(note.note_media_path, notePicImage, null);
                // The file extension decides both the GIF badge and the mode passed to
                // MediaClickListener: 1 for "gif", 0 for any other extension.
                String picType = FileUtils.getExtension(note.note_media_path);
                if ("gif".equals(picType)) {
                    noteGifImage.setVisibility(View.VISIBLE);
                    notePicImage.setOnClickListener(new MediaClickListener(this, note, 1));
                } else {
                    noteGifImage.setVisibility(View.GONE);
                    notePicImage.setOnClickListener(new MediaClickListener(this, note, 0));
                }
                break;
            case "3":
                noteSourceText.setVisibility(View.VISIBLE);
                noteTextView.setVisibility(View.VISIBLE);
                noteSourceText.setText(bookClubEntity.note.note_source_content);
                final VoicePlayer voicePlayer = VoicePlayer.getInstance();
                // The shared player is a singleton, so setting autoPlay here affects every user of
                // VoicePlayer.
                voicePlayer.autoPlay = true;
                int position = 0;
                try {
                    // Takes the digits after the first nine characters of mpId; for example, a
                    // 12-character mpId gives the number formed by its last three. A shorter or
                    // non-numeric id throws, is caught, and leaves position at 0.
                    position = Integer.valueOf(bookClubEntity.mpId.substring(9, bookClubEntity.mpId.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the note whose number matches playingPosition resumes the shared player's
                // wave animation; every other note shows the stopped bubble.
                if (playingPosition == position) {
                    spackView.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
                } else {
                    VoicePlayer.getInstance().getAnimation();
                    spackView.showStopped();
                }
                spackView.listener = new AudioPlayListener(this, voicePlayer);
                // The duration is shown with two apostrophes after it, e.g. 15 becomes 15''.
                spackView.setTime(bookClubEntity.note.spackTime + "''");
                spackView.mainLayout.setOnClickListener(new ItemClickListener(this, voicePlayer, 0));
                noteAudioLayout.setVisibility(View.VISIBLE);
                break;
        }
        noteSourceText.setText(bookClubEntity.note.note_source_content);
        noteBookNameText.setText(String.format(
                context.getString(R.string.book_club_book_name), bookClubEntity.owner.ownerName));
        avatarImage.setOnClickListener(new DetailsActionClickListener(this, 0));
        originalUserNameText.setOnClickListener(new DetailsActionClickListener(this, 1));
        noteSourceText.setOnClickListener(new DetailsActionClickListener(this, 2));
        noteBookNameText.setOnClickListener(new DetailsActionClickListener(this, 3));
        saveCountText.setText(bookClubEntity.note.mynoteCount);
        // The note shows as saved only when the server flag is "1" and the current user is not the
        // note's original author; the author always sees the unsaved icon.
        if ("1".equals(bookClubEntity.note.in_mynote) && !currentUserId.equals(bookClubEntity.note.original_user_id)) {
            saveImage.setImageResource(R.drawable.action_save_success);
        } else {
            saveImage.setImageResource(R.drawable.action_no_save_selector);
        }
        saveLayout.setOnClickListener(new DetailsActionClickListener(this, 21));
    }

    /**
     * Fills the likers row: child 0 is a fixed view, the following children are name labels, and a
     * "more" label goes at the end. Names are shown in order until their measured widths, plus the
     * more label, would exceed the screen width minus 100 px. Any exception is caught and printed,
     * so a failed row leaves the rest of the header bound.
     */
    private void bindPraises(final BookClubEntity entity) {
        try {
            praiseTextWidth = 0;
            int width = DisplayUtils.getScreenWidth(context);
            int maxWidth = width - 100;
            int maxCount = 7;
            // At most seven names are attempted; with markNumber 10, count is 7.
            int count = entity.markNumber >= maxCount ? maxCount : entity.markNumber;
            int childCount = praiseIconsLayout.getChildCount();
            // Text views are added only when fewer than count follow the first fixed child, so
            // binding again reuses the existing views.
            if (childCount - 1 < count) {
                for (int i = childCount - 1; i < count; i++) {
                    TextView nameItem = createPraiseTextView();
                    praiseIconsLayout.addView(nameItem);
                }
            }
            // All labels after child 0 are hidden first, so names left over from an earlier bind
            // do not stay visible.
            for (int i = 1; i < praiseIconsLayout.getChildCount(); i++) {
                praiseIconsLayout.getChildAt(i).setVisibility(View.GONE);
            }
            // Must run after praiseTextWidth is reset and before tempWidth is read, because
            // creating the more label stores its width in praiseTextWidth.
            TextView more = createPraiseMoreView(entity);
            float tempWidth = praiseTextWidth;
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) praiseIconsLayout.getChildAt(i + 1);
                String name = "";
                // Reads praiseList by index up to count, which comes from markNumber; a shorter
                // list throws and ends up in the catch below.
                UserInfoEntity userInfo = entity.praiseList.get(i);
                // Every name except the last gets a separator; for three likers A, B and C the
                // labels read "A、", "B、" and "C".
                if (count == 1) {
                    name = userInfo.userInfoNickname;
                } else {
                    if (i == count - 1) {
                        name = userInfo.userInfoNickname;
                    } else {
                        name = userInfo.userInfoNickname + "、";
                    }
                }
                textView.setText(name);
                tempWidth += textView.getPaint().measureText(name);
                // With a 1080 px screen the budget is 980 px; if the more label is 120 px and the
                // names so far take 850 px, a 30 px name still fits, but the next name that pushes
                // the total past 980 keeps its text and stays hidden, and the loop stops there.
                if (tempWidth > maxWidth) {
                    break;
                } else {
                    textView.setTextColor(Color.rgb(59, 173, 252));
                    textView.setOnClickListener(new ItemClickListener(this, userInfo, 1));
                    textView.setVisibility(View.VISIBLE);
                }
            }
            more.setVisibility(View.VISIBLE);
            praiseIconsLayout.addView(more);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grey "more" label that opens the full likers list through ItemClickListener mode
     * 2; above seven likes it uses the more_pariser text, otherwise all_pariser, both formatted
     * with markNumber.
     */
    private TextView createPraiseMoreView(final BookClubEntity entity) {
        TextView more = createPraiseTextView();
        more.setTextColor(Color.rgb(168, 168, 168));
        more.setOnClickListener(new ItemClickListener(this, entity, 2));
        String moreStr = "";
        if (entity.markNumber > 7) {
            moreStr = String.format(context.getString(R.string.more_pariser), entity.markNumber);
        } else {
            moreStr = String.format(context.getString(R.string.all_pariser), entity.markNumber);
        }
        more.setText(moreStr);
        // Storing the width here makes the label's own width the starting point of the budget in
        // bindPraises.
        praiseTextWidth = more.getPaint().measureText(moreStr);
        return more;
    }

    /**
     * Labels start hidden so that bindPraises makes visible only the names that fit the width
     * budget.
     */
    private TextView createPraiseTextView() {
        TextView praiseTextView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        praiseTextView.setLayoutParams(params);
        praiseTextView.setVisibility(View.GONE);
        praiseTextView.setPadding(0, 0, 0, 0);
        praiseTextView.setGravity(Gravity.CENTER);
        praiseTextView.setSingleLine();
        praiseTextView.setMaxLines(1);
        praiseTextView.setTextSize(12f);
        praiseTextView.setTextColor(Color.rgb(59, 173, 252));
        return praiseTextView;
    }

    void showConfirmDialog() {
        confirmDialog.show();
    }

    /**
     * Passes the book id, post id and content type to the likers list screen.
     */
    void openPraiseList(BookClubEntity entity) {
        Intent intent = new Intent(context, BookPraiseListActivity.class);
        intent.putExtra("bookid", entity.book.bookId);
        intent.putExtra("mpid", entity.mpId);
        intent.putExtra("type", entity.contentType);
        context.startActivity(intent);
    }


    void openUserHome(String userId) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra("userId", userId);
        // comefrom is 1 when the profile is the current user's own and 2 for anyone else.
        if (userId.equals(currentUserId)) {
            intent.putExtra("comefrom", 1);
        } else {
            intent.putExtra("comefrom", 2);
        }
        startActivity(intent);
    }

    /**
     * Builds the share request from the bound post: contentType 0 and 1 send the book, 2 sends the
     * note, and 3 sends the abstract's source and ids. It is started with request code 1, which
     * onActivityResult handles.
     */
    void openShare() {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("from", 1);//来自
        intent.putExtra("sharetype", bookClubEntity.contentType);
        intent.putExtra("mpid", bookClubEntity.mpId);
        Bundle bundle = new Bundle();
        switch (bookClubEntity.contentType) {
            case 0:
            case 1:
                intent.putExtra("share_other", true);
                bundle.putSerializable("book", bookClubEntity.book);
                intent.putExtras(bundle);
                break;
            case 2:
                bundle.putSerializable("mNotesEntity", bookClubEntity.note);
                intent.putExtras(bundle);
                break;
            case 3:
                intent.putExtra("mNoteSource", bookClubEntity.abstr.abstract_source);
                intent.putExtra("abstructid", bookClubEntity.abstr.abs_id);
                intent.putExtra("bookid", bookClubEntity.abstr.book_id);
                break;
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Broadcasts the post's mpId under action_refresh_item so receivers can reload this post;
     * needs bookClubEntity to have been bound.
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent("action_refresh_item");
        intent.putExtra("id", bookClubEntity.mpId);
        sendBroadcast(intent);
    }

    @Override
    public void onNoteAdded() {
        // Reloads the likers and refreshes other screens before showing the success toast.
        presenter.loadLikers();
        sendRefreshBroadcast();
        showToast(R.string.add_note_success);
    }

    @Override
    public void onCommentPosted() {
        // Clears and hides the input and the keyboard, then asks the presenter to reload through
        // loadFollowers and broadcasts the refresh.
        commentEditText.setText("");
        commentEditText.setText("");
        commentInputLayout.setVisibility(View.GONE);
        DisplayUtils.hideKeyboard(commentInputLayout);//隐藏键盘
        presenter.loadFollowers();
        sendRefreshBroadcast();
    }

    @Override
    public void onDataChanged() {
        // The adapter is null until bindEntity has run, so the check keeps early data callbacks
        // from failing; the pull-to-refresh spinner is stopped either way.
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
        stopListRefresh();
    }

    @Override
    public void onDataRefreshed() {
        // Same steps as onDataChanged in the other order: the spinner stops first, then the list
        // is redrawn.
        stopListRefresh();
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteItemAndFinish() {
        // The confirm dialog is dismissed before finish so it does not outlive the activity.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing())
                confirmDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setAction("action_delete_item");
        // Sends the position from the launching intent, -1 if none was given, so the list that
        // opened this page can drop the item.
        intent.putExtra("position", listPosition);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void stopListRefresh() {
        if (commentListView != null)
            commentListView.onRefreshComplete();
    }

    @Override
    public void showReplyInput(CommentEntity entity) {
        // A non-null entity makes the next send a reply and puts "reply:" plus that user's name in
        // the hint; null clears both the hint and the reply target.
        if (entity != null) {
            commentEditText.setHint(getString(R.string.replay) + ":" + entity.commentUsername);
            replyTarget = entity;
        } else {
            commentEditText.setHint("");
            replyTarget = null;
        }
        commentInputLayout.setVisibility(View.VISIBLE);
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state; HIDE_NOT_ALWAYS is the flag used if
        // the toggle hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (commentInputLayout.getVisibility() == View.GONE) return super.dispatchTouchEvent(ev);
            boolean v = false;
            // This local array shadows the location field, so the title bar position stored there
            // is left untouched.
            int[] location = {0, 0};
            commentEditText.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + commentEditText.getHeight(), right = left + commentEditText.getWidth();
            // The comparisons are strict, so a touch exactly on an edge of the edit text counts as
            // outside it.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 如果触摸位置在指定的区域，不隐藏键盘
                v = false;
            } else {
                // 否则隐藏键盘
                int[] send = {0, 0};
                commentSendButton.getLocationInWindow(send);
                int sLeft = send[0],
                        sTop = send[1],
                        sBottom = sTop + commentSendButton.getHeight(),
                        sRight = sLeft + commentSendButton.getWidth();
                // A touch on the send button also keeps the bar open, so the button's own click
                // listener still receives the tap.
                if (ev.getX() > sLeft && ev.getX() < sRight && ev.getY() > sTop && ev.getY() < sBottom) {
                    v = false;
                } else {
                    v = true;
                }
            }
            if (v) {
                commentEditText.setText("");
                commentInputLayout.setVisibility(View.GONE);
                DisplayUtils.hideKeyboard(commentInputLayout);
                // Returning true stops this touch from reaching the views under it, so a tap that
                // closes the input does not also trigger, for example, a comment row.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
