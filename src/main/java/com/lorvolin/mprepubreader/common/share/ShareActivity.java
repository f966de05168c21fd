/*
 * Screen for writing a comment and sharing a book, a note or a text excerpt, driven by
 * SharePresenter. onCreate inflates the layout, calls getNeightModeData, looks up views, creates
 * the presenter from the launching intent, then wires listeners and has the presenter read the
 * intent. The presenter then calls back one of showNormalMode or showForwardBar, and one of
 * showBookShare, showNoteShare or showMessage. Send taps go to the presenter, which locks the send
 * view and later either finishes this activity or calls onShareFail. The helper listener classes
 * read the package-private fields noteImageView, spack, zoomEntity and location directly.
 */
package com.lorvolin.mprepubreader.common.share;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.VoicePlayer;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.ForwardedTitleBar;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import viewutil.DisplayUtils;

/**
 * 发布书评/分享
 */
public class ShareActivity extends BaseActivity implements ShareView, View.OnClickListener {

    // 通用标题栏
    private TitleBarView titleBar;

    // 通用分享栏
    private ForwardedTitleBar forwardTitleBar;

    // 分享界面
    private View shareView;

    /**
     * Book share card, made visible only by showBookShare.
     */
    private LinearLayout breadView;

    /**
     * Note share container, made visible only by showNoteShare.
     */
    private LinearLayout noteView;

    /**
     * Comment input whose text the presenter sends; MaxLengthWatcher watches it.
     */
    private EditText et_content;

    private TextView bookname;

    private ImageView bookIcon;

    private TextView authors;

    private TextView contents;

    /**
     * Holds the note's source text; hidden for book and excerpt shares.
     */
    private TextView commentItemContext;

    /**
     * Holds the excerpt text set by showMessage.
     */
    private TextView shareText;

    /**
     * Text of a type "1" note.
     */
    private TextView tv_note;

    /**
     * Image of a type "2" note; package-private so NoteClickListener can measure it.
     */
    ImageView noteImageView;

    /**
     * Voice bubble of a type "3" note; NoteClickListener hands it to VoicePlayer.
     */
    AudioPlayBubble spack;

    // 屏幕宽度
    private int displayWidth;

    // 书的图片加载
    private ImageLoader imageLoader;

    /**
     * Created in initData, so setListener must run after it.
     */
    private SharePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sharemessage);

        getNeightModeData();
        // Order matters: setListener calls the presenter made in initData, and the presenter's
        // callbacks use the views found here.
        findView();
        initData();
        setListener();

    }

    private void findView() {
        // 分享界面
        shareView = findViewById(R.id.sharemessage);

        LinearLayout ll_share_message = (LinearLayout) findViewById(R.id.ll_share_message);
        // 设置标题栏
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.VISIBLE,
                getString(R.string.reader_share));

        // 通用分享栏
        forwardTitleBar = (ForwardedTitleBar) findViewById(R.id.ftb_forward);

        et_content = (EditText) findViewById(R.id.comment_input_edittext);

        LinearLayout ll_share_message_item = (LinearLayout) shareView.findViewById(R.id.ll_share_message_item);
        breadView = (LinearLayout) shareView.findViewById(R.id.detail_read);
        commentItemContext = (TextView) shareView.findViewById(R.id.comment_item_context);

        noteView = (LinearLayout) shareView.findViewById(R.id.biji_view);
        shareText = (TextView) shareView.findViewById(R.id.sheartexts);

        // 书评界面
        bookname = (TextView) shareView.findViewById(R.id.book_name);
        authors = (TextView) shareView.findViewById(R.id.authors);
        contents = (TextView) shareView.findViewById(R.id.contents);

        // 书封面
        bookIcon = (ImageView) shareView.findViewById(R.id.book_icon);

        spack = (AudioPlayBubble) shareView.findViewById(R.id.spack_view);
        tv_note = (TextView) shareView.findViewById(R.id.tv_note);
        noteImageView = (ImageView) shareView.findViewById(R.id.image_view);
        commentItemContext = (TextView) shareView.findViewById(R.id.comment_item_context);

    }

    private void initData() {
        // Used to size the book cover in showBookShare.
        displayWidth = DisplayUtils.getScreenWidth(this);
        imageLoader = new ImageLoader(this, 0, 0);
        int icon_width = getResources().getDimensionPixelSize(R.dimen.icon_content_width);

        imageLoader.setImageSize(icon_width, icon_width);

        titleBar.setTitle(getString(R.string.reader_share));
        forwardTitleBar.setTitle(getString(R.string.reader_share));

        // Focus goes to the input so the soft keyboard requested in onResume attaches to it.
        et_content.requestFocus();

        et_content.addTextChangedListener(new MaxLengthWatcher(this));

        // The session value from CommonUtils becomes the user_id of every share request.
        presenter = new SharePresenter(this, this, CommonUtils.getSessionValue(), getIntent());
    }

    private void setListener() {
        titleBar.getBackButton().setOnClickListener(this);

        // The right text sends (see onClick); the shared title bar gives it no word of its own.
        titleBar.getRightText().setText(R.string.send);
        titleBar.getRightText().setOnClickListener(this);

        forwardTitleBar.getCancelView().setOnClickListener(this);

        forwardTitleBar.getSendView().setOnClickListener(this);

        // Runs after the click listeners are set; for an unknown share type it finishes the
        // activity at once.
        presenter.initFromIntent();

        // Registers with the application's activity list; closeShare removes it again on back or
        // cancel.
        MPREpubReader.getInstance().addActivity(this);

        // Created after initFromIntent, which is fine because they are only read on a later image
        // click.
        zoomEntity = new ZoomImageEntity();
        location = new int[2];
    }

    /**
     * Reused on every image click; NoteClickListener overwrites its position, size and path each
     * time.
     */
    ZoomImageEntity zoomEntity;

    /**
     * Two-element buffer for getLocationOnScreen.
     */
    int[] location;

    @Override
    protected void onDestroy() {
        // 输入法关闭
        DisplayUtils.hideKeyboard(et_content);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Back and the forward bar's cancel leave without sending, first removing this activity
        // from the application's list; the forward bar's send and the title bar's right text both
        // send.
        switch (v.getId()) {

            case R.id.titlebar_back:
            case R.id.titlebar_cancel:
                presenter.closeShare();
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.titlebar_send:
            case R.id.titlebar_right_text:
                // 发送事件
                presenter.send();
                break;

            default:
                break;
        }
    }

    /**
     * Read by the presenter on each send; the text is returned as typed, not trimmed.
     */
    public String getCommentText() {
        return et_content.getText().toString();
    }

    /**
     * Makes the forward bar's send view ignore taps until onShareFail restores it.
     */
    public void lockSendButton() {
        forwardTitleBar.getSendView().setClickable(false);
    }

    /**
     * Called by ShareCallback on a rejected reply, a failed request or a cancel.
     */
    public void onShareFail() {
        forwardTitleBar.getSendView().setClickable(true);
        showToast(R.string.share_fail);
    }

    /**
     * Used when the intent's from is 1: the forward bar replaces the title bar.
     */
    public void showForwardBar() {
        forwardTitleBar.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Used when from is 0; shows the title bar with its send text and hides the forward bar.
     */
    public void showNormalMode() {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setRightTextVisibility(View.VISIBLE);
        forwardTitleBar.setVisibility(View.GONE);

        View mask_layer = findViewById(R.id.mask_layer);
        int from = getIntent().getIntExtra("from", 0);

        // The mask layer and stored brightness apply only in night mode with from equal to 2; in
        // every other case the mask is hidden.
        if (neightMode && from == 2) {
            mask_layer.setVisibility(View.VISIBLE);
            setActScreenBrightness(neightBrightness);
        } else {
            mask_layer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the book card and hides the note and excerpt views; with a null book the layout still
     * switches but no text or cover is filled.
     */
    public void showBookShare(BookEntity book) {
        breadView.setVisibility(View.VISIBLE);
        noteView.setVisibility(View.GONE);
        commentItemContext.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                displayWidth / 4, displayWidth / 4 * 4 / 3);
        // Margins are raw pixels, not density scaled.
        params.setMargins(10, 10, 10, 10);
        bookIcon.setLayoutParams(params);

        if (book != null) {
            bookname.setText("《" + book.bookName + "》");
            authors.setText(book.bookAuthor);
            contents.setText(book.bookDes);
            imageLoader.displayImage(DisplayUtils.getImageUrl(book.bookImage),
                    bookIcon, null);
        }
    }

    /**
     * Shows the note container, then fills it by note_type: "1" shows tv_note, "2" the image, "3"
     * the voice bubble, and any other value only the source text. A null note leaves the empty
     * container and a toast.
     */
    public void showNoteShare(NotesEntity entity) {
        breadView.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        noteView.setVisibility(View.VISIBLE);
        commentItemContext.setVisibility(View.VISIBLE);
        if (entity == null) {
            showToast(getString(R.string.share_null));
            return;
        }
        commentItemContext.setText(entity.note_source_content);
        if ("1".equals(entity.note_type)) {
            tv_note.setText(entity.note_text_content);
            // The other two views are hidden only when tv_note was gone; if it is already visible
            // they keep their current state. The image and voice branches follow the same rule for
            // their own view.
            if (tv_note.getVisibility() == View.GONE) {
                tv_note.setVisibility(View.VISIBLE);
                spack.setVisibility(View.GONE);
                noteImageView.setVisibility(View.GONE);
            }
        } else if ("2".equals(entity.note_type)) {
            String noteMediaPath = entity.note_media_path;
            if (noteImageView.getVisibility() == View.GONE) {
                noteImageView.setVisibility(View.VISIBLE);
                tv_note.setVisibility(View.GONE);
                spack.setVisibility(View.GONE);
            }
            imageLoader.displayImage(
                    DisplayUtils.getImageUrl(noteMediaPath), noteImageView,
                    null);
            // Clicking the image opens it large through NoteClickListener type 0.
            noteImageView.setOnClickListener(new NoteClickListener(this, entity, 0));
        } else if ("3".equals(entity.note_type)) {
            if (spack.getVisibility() == View.GONE) {
                spack.setVisibility(View.VISIBLE);
                tv_note.setVisibility(View.GONE);
                noteImageView.setVisibility(View.GONE);
            }
            // Turns on the player's autoPlay flag; the listener stops all playback whenever the
            // bubble reports a change.
            VoicePlayer.getInstance().autoPlay = true;
            spack.listener = new StopPlaybackListener();
            spack.mainLayout.setOnClickListener(new NoteClickListener(this, entity, 1));
            // Duration is shown with a trailing apostrophe, e.g. spackTime 12 shows as 12'.
            spack.setTime(entity.spackTime + "'");
            commentItemContext.setText(entity.note_source_content);
        }
    }

    /**
     * Excerpt share: only the plain text view stays, showing the noteSource extra.
     */
    public void showMessage(String mes) {
        breadView.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        commentItemContext.setVisibility(View.GONE);
        shareText.setVisibility(View.VISIBLE);
        shareText.setText(mes);
    }

    @Override
    protected void onPause() {
        // Stops any voice note playback when the screen leaves the foreground.
        VoicePlayer.getInstance().stopAll();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 输入法显示
        InputMethodManager inputManager = (InputMethodManager) MPREpubReader
                .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager
                .showSoftInput(et_content, 0);
        super.onResume();
    }
}
