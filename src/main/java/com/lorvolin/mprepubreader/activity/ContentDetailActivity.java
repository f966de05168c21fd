/*
 * Shows the detail page of one post, identified by the mpId extra, together with its paged
 * comments. onCreate reads the extras, builds four image loaders, inflates the header into a
 * pull-to-refresh list and wires listeners, then calls loadContent to request the post. The static
 * bind helpers fill the header from a BookClubEntity, branching on contentType and note_type. The
 * activity's shared fields tie the helpers together: loadComments and loadUserComments ask for a
 * page, onCommentsLoaded merges it into the comments list and sets hasMore. The loading,
 * refreshReady and loadFinished flags gate reloads and the end of a pull-to-refresh, while
 * showCommentInput, sendComment and hideCommentInput share inputToComment as the reply target.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.ReportDialog;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.epubreader.entity.CommonUtils;

import app.adapter.CommentAdapter2;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import app.note.parser.NoteJsonParser;
import app.pay.ShopApi;
import app.settings.AppPrefs;
import http.ResultCallback;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentDetailActivity extends BaseActivity {
    /**
     * Separator put after every praiser name except the last one in bindPraisePreview.
     */
    private static final String WITH = "\u3001";

    /**
     * The refreshable view gets headerView as its header and the load-more footer in onCreate;
     * commentAdapter is only created by the first onCommentsLoaded.
     */
    PullToRefreshListView listView;
    CommentAdapter2       commentAdapter;
    private View          headerView;
    View                  defaultView;

    TextView     praiseCountText;
    LinearLayout praiseIconsLayout;

    TextView commentCountText;

    ImageView userLogo;
    TextView  userNameText;
    TextView  publishTimeText;
    TextView saveImg;
    TextView  saveCountText;
    TextView praiseImg;
    TextView  shareCountText;

    TextView userCommentText;
    TextView shareFromText;
    TextView shareDesText;
    TextView originalUserName;
    private View shareFromLayout;
    LinearLayout bookFromLayout;

    RelativeLayout bookItemRelative;
    LinearLayout   bookItemLayout;
    TextView       bookDescription;
    TextView       bookName;
    TextView       bookAuthor;
    TextView       bookPerface;
    ImageView      bookImg;
    ImageView      pdfLogo;

    View         noteTakeoffLayout;
    TextView     noteSourceText;
    View         notePicLayout;
    ImageView    notePicImg;
    LinearLayout noteContentLayout;
    LinearLayout sourceContentLayout;
    TextView     noteText;
    ImageView    gifLogo;
    View         noteDiliverLine;
    View         mediaLayout;
    View         noteTextLayout;
    View         noteAudioLayout;
    /**
     * Gets its listener, duration text and click handler in bindContentByType, but only for
     * note_type "3".
     */
    AudioPlayBubble audioPlayBubble;

    Dialog confirmDialog;

    ReportDialog reportDialog;
    PopupWindow  reportPopup;
    View         selectReport;
    View         deleteText;
    private View reportPopupView;

    View saveLayout;
    View praiseLayout;
    View commentLayout;
    View forwardLayout;

    /** 评论正文输入框、发送按钮 */
    EditText     commentInput;
    TextView    sendButton;
    private View commentLayoutInput;

    View noMoreText;
    View loadingStateLayout;

    /**
     * headImageLoader and pressIconLoader are sized to a square of icon_width; contentImageLoader
     * and bookIconLoader to a square of icon_content_width. Each one has its own default image,
     * set in onCreate.
     */
    ZoomImageEntity zoomImageEntity;
    private ImageLoader headImageLoader;
    private ImageLoader contentImageLoader;
    private ImageLoader bookIconLoader;
    private ImageLoader pressIconLoader;

    /**
     * Book DAO from DatabaseManager. bindActions asks it whether the book is already stored for
     * userId, and that picks the save icon and listener.
     */
    FootprintDao bookshelfManager;
    BookClubEntity bookClubChange;
    /**
     * Created once in onCreate; recordReadHistory overwrites its fields on each call instead of
     * making a new entity.
     */
    ReadHistoryEntity readHistory;
    /**
     * Set to this in onCreate, so the static helpers reach views, strings and startActivity
     * through activity.context.
     */
    ContentDetailActivity context;
    /**
     * Session value from CommonUtils, sent as user_id by the delete, comment, goods and
     * share-comment requests; loadComments, loadContent and recordReadHistory send AppPrefs' user
     * id instead.
     */
    String userId;
    /**
     * Compared with the number parsed from mpId in bindContentByType to decide whether the audio
     * bubble shows its wave animation.
     */
    int currentItemId;
    private Intent intent;
    String mpId;
    /**
     * Raw list given to CommentAdapter2. onCommentsLoaded and resetList change it in place with
     * clear and addAll, then call notifyDataSetChanged; they never assign a new list to the field.
     */
    ArrayList comments;
    /**
     * Both are written by buildPraiseSummary; bindPraisePreview starts its width sum from
     * moreTextWidth.
     */
    TextView moreText;
    float moreTextWidth;
    int screenWidth;

    /**
     * Starts as an empty entity. loadComments, contentType-0 sendComment and the first
     * onCommentsLoaded read club.book.bookId, so club.book must be set before they run.
     */
    BookClubEntity club = new BookClubEntity();
    /**
     * Paging state: pageIndex holds the last page_index the server returned, and a load-more asks
     * for pageIndex + 1. For example, after a response with page_index 2 the next request sends
     * "3".
     */
    private int pageSize  = 20;
    private int pageIndex = 0;
    /**
     * Cleared by onCommentsLoaded when a page has fewer than pageSize items; a refresh in
     * loadComments or loadUserComments sets it back to true.
     */
    boolean hasMore = true;
    /**
     * loading blocks loadContent from sending a second request; refreshReady and loadFinished must
     * both be true before the pull-to-refresh is closed.
     */
    boolean loading = false;
    private int commentNum = 0;
    boolean refreshReady = false;
    boolean loadFinished = false;
    int[] positionBuf = { -1, -1 };
    /**
     * Taken from the "position" extra in onCreate, with -1 when the extra is absent.
     */
    int position = -1;
    /**
     * From the "fromMessage" extra; picks the title text in onCreate.
     */
    boolean fromMessage = false;
    /**
     * Value of note.in_mynote that bindActions treats as already saved.
     */
    private String savedFlag = "1";
    /**
     * Comment being replied to. showCommentInput sets it, and sendComment turns it into to_user_id
     * and to_comment_id.
     */
    private CommentEntity inputToComment;
    /**
     * Passed to NoteJsonParser.requestMessageDetail by loadContent.
     */
    public ResultCallback responseListener = new ContentDetailCallback(this, 0);
    /**
     * Four handlers of the same class, told apart only by the integer argument. The comment page
     * requests post to commentPageHandler, and sendComment picks sendHandler or sendTextHandler by
     * contentType.
     */
    private Handler loadHandler = new ContentDetailHandler(this, 0);
    private Handler commentPageHandler = new ContentDetailHandler(this, 1);
    int[] imageLocation = null;
    private Handler sendHandler = new ContentDetailHandler(this, 2);
    private Handler sendTextHandler = new ContentDetailHandler(this, 3);

    /**
     * Fills the book card. The preface row is hidden when the preface is empty. The click listener
     * on the card is set only when takeOffFlag is "0"; otherwise this call sets none.
     */
    private void bindBookInfo(final BookClubEntity bookClub) {
        bookDescription.setText(bookClub.book.bookDes);
        // The book name is wrapped in a pair of bracket characters, and the same pair is used for
        // forwarded book names in bindForward.
        bookName.setText("\u300a" + bookClub.book.bookName + "\u300b");
        bookAuthor.setText(bookClub.book.bookAuthor);
        if (StringUtils2.isEmpty(bookClub.book.bookPerface)) {
            bookPerface.setVisibility(View.GONE);
        } else {
            bookPerface.setVisibility(View.VISIBLE);
            bookPerface.setText(bookClub.book.bookPerface);
        }
        if ("0".equals(bookClub.book.takeOffFlag)) {
            bookItemLayout.setOnClickListener(new ContentDetailActionListener(this, bookClub, 2));
        }
    }

    /**
     * 加载评论
     *
     * @param refresh
     */
    static void loadComments(ContentDetailActivity activity, boolean refresh) {
        // A refresh resets hasMore and pageIndex and asks for page 0. A load-more asks for
        // pageIndex + 1 but leaves pageIndex as it is, because onCommentsLoaded later copies
        // page_index from the response. A JSON failure is only logged, so the request still goes
        // out with the fields put so far.
        JSONObject json = new JSONObject();
        try {
            json.put("p_version", "1");
            json.put("user_id", AppPrefs.getInstance().getUserId());
            json.put("goods_id", activity.club.book.bookId);
            json.put("page_size", activity.pageSize + "");
            if (refresh) {
                activity.hasMore = true;
                activity.pageIndex = 0;
                json.put("page_index", activity.pageIndex + "");
            } else {
                json.put("page_index", (activity.pageIndex + 1) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler is passed inside a WeakReference here, while loadUserComments passes the
        // same handler directly.
        BookClubApi.requestBookComments(true, json, new WeakReference<Handler>(activity.commentPageHandler));
        // Cleared once the request has been sent; onCommentsLoaded or resetList sets it true
        // again.
        activity.loadFinished = false;
    }

    /**
     * Same paging rules as loadComments, but the request is keyed by mp_id and the activity's
     * userId and goes through requestShareComments.
     */
    static void loadUserComments(ContentDetailActivity activity, boolean refresh) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", activity.userId);
            json.put("p_version", "1");
            json.put("mp_id", activity.mpId);
            json.put("page_size", activity.pageSize + "");
            if (refresh) {
                activity.hasMore = true;
                activity.pageIndex = 0;
                json.put("page_index", activity.pageIndex + "");
            } else {
                json.put("page_index", (activity.pageIndex + 1) + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestShareComments(json, activity.commentPageHandler);
        activity.loadFinished = false;
    }

    /**
     * Asks the server to delete the post club.mpId for userId; the result goes to a callback with
     * tag 5.
     */
    static void requestDeleteContent(ContentDetailActivity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", activity.userId);
            json.put("mp_id", activity.club.mpId);
            json.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestDeleteContent(json, new ContentDetailCallback(activity, 5));
    }

    /**
     * Fills the author row. For non-zero contentType it shows the forwarder's name, the forward
     * text and a "from" line chosen by type. For contentType 0 it clears the forward fields and
     * shows the owner name. The avatar source also depends on contentType.
     */
    static void bindForward(ContentDetailActivity activity, final BookClubEntity bookClub) {
        if (bookClub.contentType != 0) {
            activity.userNameText.setText(bookClub.forwardNickName);
            activity.publishTimeText.setText(bookClub.publishTime);
            // 转发语为空或只有空白时隐藏
            if (!TextUtils.isEmpty(bookClub.forwardText) && !bookClub.forwardText.matches("\\s+")) {
                activity.userCommentText.setVisibility(View.VISIBLE);
                activity.userCommentText.setText(bookClub.forwardText);
            } else {
                activity.userCommentText.setVisibility(View.GONE);
            }
            // A forwarded note shows the divider and the original author's line, and moves the
            // background from the note layout to the source layout.
            if (bookClub.contentType == 2) {
                activity.noteDiliverLine.setVisibility(View.VISIBLE);
                activity.originalUserName.setVisibility(View.VISIBLE);
                activity.originalUserName.setText(String.format(activity.context.getString(R.string.original_user_name), bookClub.note.userName));
                activity.sourceContentLayout.setBackgroundResource(R.drawable.bookfriend_takeoff_bg);
                activity.noteContentLayout.setBackgroundResource(0);
                activity.shareDesText.setText(activity.context.getString(R.string.forward_from_book));
                activity.shareFromText.setText("\u300a" + bookClub.owner.ownerName + "\u300b");
            } else if (bookClub.contentType == 3) {
                activity.shareFromLayout.setVisibility(View.GONE);
                activity.originalUserName.setVisibility(View.GONE);
                activity.sourceContentLayout.setBackgroundResource(0);
                activity.shareDesText.setText(activity.context.getString(R.string.forward_from_book));
                activity.shareFromText.setText("\u300a" + bookClub.owner.ownerName + "\u300b");
            } else {
                activity.shareDesText.setText(activity.context.getString(R.string.forward_from));
                activity.shareFromText.setText(bookClub.owner.ownerName);
            }
            // The "from" row is clickable only for forwarded content; the contentType 0 branch
            // sets no listener on it.
            activity.bookFromLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 0));
        } else {
            activity.userCommentText.setVisibility(View.GONE);
            activity.shareDesText.setText("");
            activity.shareFromText.setText("");
            activity.userCommentText.setText("");
            activity.publishTimeText.setText("" + bookClub.publishTime);
            activity.userNameText.setText(bookClub.owner.ownerName);
        }

        // contentType 0 shows the owner's image through pressIconLoader; every other type shows
        // logoUrl through headImageLoader, so each kind of avatar gets its own default image.
        if (bookClub.contentType == 0) {
            activity.pressIconLoader.displayImage(bookClub.owner.ownerImage, activity.userLogo, null);
        } else {
            activity.headImageLoader.displayImage(bookClub.logoUrl, activity.userLogo, null);
        }

        activity.userLogo.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 1));
    }

    /**
     * A null book leaves the views untouched. For a book on shelf (takeOffFlag "0") the cover is
     * loaded, and the PDF badge is shown for "pdf", hidden for "epub" and left as it was for other
     * types. A taken-off book gets a fixed placeholder cover.
     */
    static void bindBookCover(ContentDetailActivity activity, BookClubEntity bookClub) {
        BookEntity book = bookClub.book;
        if (book != null) {
            if ("0".equals(book.takeOffFlag)) {
                activity.bookIconLoader.displayImage(bookClub.book.bookImage, activity.bookImg, null);

                if ("epub".equals(bookClub.book.bookType)) {
                    activity.pdfLogo.setVisibility(View.GONE);
                } else if ("pdf".equals(bookClub.book.bookType)) {
                    activity.pdfLogo.setVisibility(View.VISIBLE);
                }
            } else {
                activity.bookImg.setImageResource(R.drawable.bf_takeoff_book_bg);
            }
        }
    }

    /**
     * Types 0 and 1 show the book card. Type 2 shows a note laid out by note_type: "2" picture,
     * "3" audio, anything else text. Type 3 shows an abstract. Any other value changes no view.
     */
    static void bindContentByType(ContentDetailActivity activity, BookClubEntity bookClub) {
        switch (bookClub.contentType) {
            case 0:
                activity.bookItemRelative.setVisibility(View.VISIBLE);
                activity.sourceContentLayout.setVisibility(View.GONE);
                activity.bindBookInfo(bookClub);
                break;
            case 1:
                activity.bookItemRelative.setVisibility(View.VISIBLE);
                activity.sourceContentLayout.setVisibility(View.GONE);
                activity.bindBookInfo(bookClub);
                break;
            case 2:
                activity.bookItemRelative.setVisibility(View.GONE);
                activity.notePicLayout.setVisibility(View.GONE);
                activity.noteAudioLayout.setVisibility(View.GONE);
                activity.noteTextLayout.setVisibility(View.GONE);
                activity.sourceContentLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 4));

                // Picture note: the image is loaded through contentImageLoader. A ".gif" path
                // shows the GIF badge and gets click listener tag 1; any other extension gets tag
                // 0.
                if ("2".equals(bookClub.note.note_type)) {
                    activity.noteSourceText.setVisibility(View.VISIBLE);
                    activity.noteSourceText.setText(bookClub.note.note_source_content);
                    activity.noteText.setVisibility(View.VISIBLE);
                    activity.noteTakeoffLayout.setVisibility(View.GONE);

                    activity.notePicLayout.setVisibility(View.VISIBLE);
                    final NotesEntity notesEntity = bookClub.note;
                    activity.contentImageLoader.displayImage(notesEntity.note_media_path, activity.notePicImg, null);
                    // The equals check is case-sensitive, so a path ending in ".GIF" takes the
                    // non-GIF branch.
                    if ("gif".equals(FileUtils.getExtension(notesEntity.note_media_path))) {
                        activity.gifLogo.setVisibility(View.VISIBLE);
                        activity.notePicImg.setOnClickListener(new NoteImageClickListener(activity, notesEntity, 1));
                    } else {
                        activity.gifLogo.setVisibility(View.GONE);
                        activity.notePicImg.setOnClickListener(new NoteImageClickListener(activity, notesEntity, 0));
                    }
                } else if ("3".equals(bookClub.note.note_type)) {
                    activity.noteSourceText.setVisibility(View.VISIBLE);
                    activity.noteText.setVisibility(View.VISIBLE);
                    activity.noteSourceText.setText(bookClub.note.note_source_content);
                    final VoicePlayer player = VoicePlayer.getInstance();
                    player.autoPlay = true;
                    int id;
                    try {
                        String item_id = bookClub.mpId;
                        // Everything from index 9 of mpId on is read as the item number, for
                        // example "abcdefghi123" gives 123. A null mpId, one of 9 characters or
                        // fewer, or a non-numeric tail makes id 0.
                        id = Integer.valueOf(item_id.substring(9, item_id.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        id = 0;
                    }
                    // Only the item whose number matches currentItemId shows the running wave
                    // animation; other audio notes show the stopped bubble.
                    if (activity.currentItemId == id) {
                        activity.audioPlayBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
                    } else {
                        VoicePlayer.getInstance().getAnimation();
                        activity.audioPlayBubble.showStopped();
                    }

                    activity.audioPlayBubble.listener = new PageActionCallback(activity, player, bookClub, 0);
                    // The length is shown as spackTime followed by two apostrophes.
                    activity.audioPlayBubble.setTime(bookClub.note.spackTime + "''");
                    activity.audioPlayBubble.mainLayout.setOnClickListener(new DialogClickListener(activity, player, bookClub, 1));

                    activity.noteTakeoffLayout.setVisibility(View.GONE);
                    activity.noteAudioLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.noteSourceText.setVisibility(View.VISIBLE);
                    activity.noteText.setVisibility(View.VISIBLE);
                    activity.noteSourceText.setText(bookClub.note.note_source_content);
                    activity.noteText.setText(bookClub.note.note_text_content);
                    activity.noteTextLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(bookClub.note.note_text_content.trim())) {
                        activity.noteTextLayout.setVisibility(View.GONE);
                        activity.noteDiliverLine.setVisibility(View.GONE);
                    } else {
                        activity.noteTextLayout.setVisibility(View.VISIBLE);
                        activity.noteText.setText(bookClub.note.note_text_content);
                        activity.noteDiliverLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                activity.bookItemRelative.setVisibility(View.GONE);
                activity.sourceContentLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 3));

                // The abstract source is shown only when both the book and the abstract have
                // take-off flag "0"; otherwise the taken-off layout replaces the source layout.
                if ("0".equals(bookClub.book.takeOffFlag) && "0".equals(bookClub.abstr.take_off_flag)) {
                    activity.noteSourceText.setText(bookClub.abstr.abstract_source);
                } else {
                    activity.noteTakeoffLayout.setVisibility(View.VISIBLE);
                    activity.sourceContentLayout.setVisibility(View.GONE);
                    activity.noteSourceText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Fills the praise, comment, save and share counters and their click handlers. It also copies
     * bookClub.commentNum into commentNum.
     */
    static void bindActions(ContentDetailActivity activity, final BookClubEntity bookClub) {
        activity.praiseCountText.setText("" + bookClub.markNumber);
        // Any non-zero markFlag shows the praised icon.
        if (bookClub.markFlag != 0) {
            activity.praiseImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_parise_selector, 0, 0);
        } else {
            activity.praiseImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_parise_selector, 0, 0);
        }

        activity.praiseLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 9));

        activity.commentNum = bookClub.commentNum;
        activity.commentCountText.setText(activity.commentNum + ""); // int型数字不能直接setText，不然会当做资源id去索引
        activity.commentLayout.setOnClickListener(new ContentDetailClickListener(activity, 6));

        // For books, footprintCount is shown as the save count. A book already on the shelf gets
        // the success icon and click listener tag 2; otherwise it gets action listener tag 6.
        if (bookClub.contentType == 0 || bookClub.contentType == 1) {
            activity.saveCountText.setText(bookClub.book.footprintCount);
            if (activity.bookshelfManager.exists(bookClub.book.bookId, activity.userId)) { // 已经在书架的情况
                activity.saveImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
                activity.saveLayout.setOnClickListener(new ContentDetailClickListener(activity, 2));
            } else {
                activity.saveImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_save_selector, 0, 0);
                activity.saveLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 6));
            }
        } else if (bookClub.contentType != 3) {
            activity.saveCountText.setText(bookClub.note.mynoteCount);
            if (activity.savedFlag.equals(bookClub.note.in_mynote)) {
                activity.saveImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
            } else {
                activity.saveImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_save_selector, 0, 0);
                activity.saveLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 7));
            }
        } else {
            // Abstracts (type 3) hide the save action entirely.
            activity.saveLayout.setVisibility(View.GONE);
        }

        activity.shareCountText.setText(bookClub.shareNum + "");
        activity.forwardLayout.setOnClickListener(new ContentDetailActionListener(activity, bookClub, 5));
    }

    /**
     * Shows at most 7 praiser names, then a summary view. Child 0 of the layout is fixed; the
     * name and summary views of the call before are removed and built again. Names are added until
     * their measured width plus the summary's width goes past the screen width minus 100 px. The
     * first name that would overflow has its text set but stays hidden. Any exception, for example
     * praiseList holding fewer than praiseCount entries, is logged and the preview is left half
     * built.
     */
    static void bindPraisePreview(ContentDetailActivity activity, final BookClubEntity bookClub) {
        // With zero or negative markNumber the whole preview row is hidden and no views are
        // rebuilt.
        if (bookClub.markNumber > 0) {
            activity.praiseIconsLayout.setVisibility(View.VISIBLE);

            try {
                // Width budget in pixels. For example, on a 1080 px screen names stop once the sum
                // passes 980.
                int maxWidth = DisplayUtils.getScreenWidth(activity.context) - 100;
                int praiseCount = bookClub.markNumber;
                if (praiseCount >= 7) {
                    praiseCount = 7;
                }

                // Name and summary views of an earlier call are removed, so summaries do not pile
                // up.
                if (activity.praiseIconsLayout.getChildCount() > 1) {
                    activity.praiseIconsLayout.removeViews(1, activity.praiseIconsLayout.getChildCount() - 1);
                }
                // The name views this call needs are created here.
                if (activity.praiseIconsLayout.getChildCount() < praiseCount + 1) {
                    // After the removal above only child 0 is left, so i starts at 0 and the loop
                    // adds exactly praiseCount name views; with praiseCount 3 the layout ends with
                    // 4 children.
                    for (int i = activity.praiseIconsLayout.getChildCount() - 1; i < praiseCount; i++) {
                        TextView textView = activity.createPraiseTextView();
                        activity.praiseIconsLayout.addView(textView);
                    }
                }

                // Every name view starts hidden, and only names that fit within the budget are
                // made visible again below.
                for (int i = 1; i < activity.praiseIconsLayout.getChildCount(); i++) {
                    activity.praiseIconsLayout.getChildAt(i).setVisibility(View.GONE);
                }

                // The summary is built first so that its measured width seeds the running total.
                activity.moreText = activity.buildPraiseSummary(bookClub);
                float width = activity.moreTextWidth;
                for (int i = 0; i < praiseCount; i++) {
                    TextView textView = (TextView) activity.praiseIconsLayout.getChildAt(i + 1);
                    final UserInfoEntity item = bookClub.praiseList.get(i);
                    String displayName;
                    // Only the last name, or a single name, goes without the separator. With three
                    // praisers the texts are A plus separator, B plus separator, and C.
                    if (praiseCount == 1) {
                        displayName = item.userInfoNickname;
                    } else if (i == praiseCount - 1) {
                        displayName = item.userInfoNickname;
                    } else {
                        displayName = item.userInfoNickname + WITH;
                    }
                    textView.setText(displayName);
                    TextPaint paint = textView.getPaint();
                    float nameLength = paint.measureText(displayName);
                    width = width + nameLength;
                    if (width > maxWidth) {
                        break;
                    }
                    textView.setTextColor(Color.rgb(59, 173, 252));
                    textView.setOnClickListener(new DispatchClickListener(3, activity, item));
                    textView.setVisibility(View.VISIBLE);
                }

                // The summary is added after the name views, so the next call's removeViews also
                // removes it.
                activity.moreText.setVisibility(View.VISIBLE);
                activity.praiseIconsLayout.addView(activity.moreText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.praiseIconsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the book into readHistory and uploads its reading progress, skipping PDFs and null
     * books. A missing cfi or progress is sent as "0".
     */
    static void recordReadHistory(ContentDetailActivity activity, BookClubEntity bookClub) {
        final BookEntity book = bookClub.book;

        // 记录阅读历史
        if (null != book && !"pdf".equals(book.bookType)) {
            // Writes into the activity's shared ReadHistoryEntity, so its fields are replaced
            // rather than merged.
            ReadHistoryEntity readHistory = activity.readHistory;
            readHistory.bookId = book.bookId;
            readHistory.bookAuthor = book.bookAuthor;
            readHistory.bookDes = book.bookDes;
            readHistory.bookImage = book.bookImage;
            readHistory.bookPerface = book.bookPerface;
            readHistory.bookProductTime = book.bookProductTime;
            readHistory.bookName = book.bookName;
            if (null != book.last_read_cfi) {
                readHistory.last_read_cfi = book.last_read_cfi;
            } else {
                readHistory.last_read_cfi = 0 + "";
            }
            if (null != book.read_progress) {
                readHistory.readHistory = book.read_progress;
            } else {
                readHistory.readHistory = 0 + "";
            }
            // Marked local with the string "1"; takeOffFlag and classification are copied as they
            // are.
            readHistory.isLocal = 1 + "";
            readHistory.takeOffFlag = book.takeOffFlag;
            readHistory.classification = book.classification;

            final JSONObject json = new JSONObject();
            try {
                int version = MPREpubReader.appState;
                json.put("user_id", AppPrefs.getInstance().getUserId());
                json.put("p_version", "1");
                json.put("goods_id", book.bookId);
                // The progress and cfi are read back from readHistory, so the "0" defaults set
                // above are what the server gets.
                json.put("read_progress", activity.readHistory.readHistory);
                json.put("cfi", activity.readHistory.last_read_cfi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress upload reports to a callback with tag 4.
            NoteJsonParser.requestUpload(json, new ContentDetailCallback(activity, 4));
        }
    }

    static void requestClubDetail(ContentDetailActivity activity, BookClubEntity bookClub) {
        ContentDetailActivity context = activity.context;
        // The whole entity is handed to requestAddNote, with a callback with tag 2.
        BookClubApi.requestAddNote(bookClub, new ContentDetailCallback(activity, 2));
    }

    static void requestGoodsInfo(ContentDetailActivity activity, String bookId) {
        // A null or empty bookId sends nothing. Otherwise a one-item goods_id_list, the device
        // serial and platform "android" go to ShopApi.buyBook, which reports to a callback with
        // tag 3.
        if (!TextUtils.isEmpty(bookId)) {
            String[] goodsId = {bookId};

            JSONObject json = new JSONObject();
            try {
                json.put("p_version", "1");
                json.put("user_id", activity.userId);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(goodsId[0]);
                json.put("goods_id_list", jsonArray);
                json.put("terminal_serial", FileUtils.getDeviceSerial());
                json.put("platform", "android");

            } catch (Exception e) {
                e.printStackTrace();
            }

            ShopApi.getInstance().buyBook(json, new ContentDetailCallback(activity, 3));
        }
    }

    /**
     * Empty input shows a toast and sends nothing. A plain comment sends to_user_id and
     * to_comment_id as "-1", and a reply sends inputToComment's ids. contentType 0 adds goods_id
     * and goes to sendHandler; other types go to sendTextHandler.
     */
    static void sendComment(ContentDetailActivity activity) {
        if (StringUtils2.isNotEmpty(activity.commentInput.getText().toString())) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", activity.userId);
                json.put("comment_content", activity.commentInput.getText().toString());
                json.put("mp_id", activity.mpId);
                json.put("p_version", "1");
                if (activity.inputToComment != null) {
                    json.put("to_user_id", "" + activity.inputToComment.commentUserid);
                    json.put("to_comment_id", activity.inputToComment.commentId);
                } else {
                    json.put("to_user_id", "-1");
                    json.put("to_comment_id", "-1");
                }
                BookClubEntity club = activity.club;
                if (club.contentType == 0) {
                    json.put("goods_id", club.book.bookId);
                    BookClubApi.requestSendBookComment(json, activity.sendHandler);
                } else {
                    BookClubApi.requestSendShareComment(json, activity.sendTextHandler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the text has been read into the JSON, because hideCommentInput clears the
            // field. It runs even when building the JSON failed.
            activity.hideCommentInput();
        } else {
            ToastUtils.show(R.string.pinglun_zan_noempty, Toast.LENGTH_SHORT);
        }
    }

    /**
     * comefrom is 1 when the tapped user is the signed-in userId and 2 for anyone else.
     */
    static void openUserProfile(ContentDetailActivity activity, UserInfoEntity userInfo) {
        Intent intent = new Intent(activity.context, ContactInfoActivity.class);
        intent.putExtra("userId", userInfo.userInfoId);
        if (userInfo.userInfoId.equals(activity.userId)) {
            intent.putExtra("comefrom", 1);
        } else {
            intent.putExtra("comefrom", 2);
        }
        activity.context.startActivity(intent);
    }

    /**
     * Opens the full praise list keyed by book id, mpId and contentType.
     */
    static void openPraiseList(ContentDetailActivity activity, BookClubEntity bookClub) {
        Intent intent = new Intent(activity.context, BookPraiseListActivity.class);
        intent.putExtra("bookid", bookClub.book.bookId);
        intent.putExtra("mpid", bookClub.mpId);
        intent.putExtra("type", bookClub.contentType);
        activity.context.startActivity(intent);
    }

    /**
     * Shows the network-error toast as a side effect when it returns false.
     */
    static boolean checkNetwork(ContentDetailActivity activity) {
        boolean available;
        if (!DisplayUtils.isNetworkAvailable(activity.context)) {
            available = false;
            ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
        } else {
            available = true;
        }
        return available;
    }

    /**
     * Builds a new gray summary view on each call. With more than 7 praisers it uses the "more"
     * string, else the "all" string, both formatted with the full count; with 12 praisers it shows
     * 12 while at most 7 names appear. It also stores the measured width in moreTextWidth for
     * bindPraisePreview.
     */
    private TextView buildPraiseSummary(final BookClubEntity bookClub) {
        TextView moreText;
        moreText = createPraiseTextView();
        moreText.setTextColor(Color.rgb(168, 168, 168));
        moreText.setOnClickListener(new ContentDetailActionListener(this, bookClub, 10));
        String summary;
        if (bookClub.markNumber > 7) {
            summary = String.format(context.getString(R.string.more_pariser), bookClub.markNumber);
        } else {
            summary = String.format(context.getString(R.string.all_pariser), bookClub.markNumber);
        }
        moreText.setText(summary);
        TextPaint paint = moreText.getPaint();
        moreTextWidth = paint.measureText(summary);
        return moreText;
    }

    private TextView createPraiseTextView() {
        TextView textView = new TextView(this.context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setVisibility(View.GONE);
        textView.setPadding(0, 0, 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setMaxLines(1);
        textView.setTextSize(12);
        textView.setTextColor(Color.rgb(59, 173, 252));
        return textView;
    }

    /**
     * 删除确认对话框
     */
    public final void showDeleteDialog() {
        // A new Dialog is built on each call. The cancel text gets click tag 10 and the confirm
        // text tag 0.
        confirmDialog = new Dialog(context, R.style.CustomDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View confimDialog = LayoutInflater.from(context).inflate(R.layout.comfirm_dialog, null);
        TextView confimText = (TextView) confimDialog.findViewById(R.id.comfirm_text);
        confimText.setText(R.string.confirm_delete);
        TextView cancelText = (TextView) confimDialog.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new ContentDetailClickListener(this, 10));
        TextView sureText = (TextView) confimDialog.findViewById(R.id.sure_text);
        sureText.setOnClickListener(new ContentDetailClickListener(this, 0));
        confirmDialog.setContentView(confimDialog);
        confirmDialog.show();
    }

    public final void showCommentInput(CommentEntity reply) {
        // Reset first, so a plain comment typed after an earlier reply is not sent as a reply.
        inputToComment = null;
        if (null != reply) {
            // Hint is the reply label, a colon and the target user's name.
            commentInput.setHint(getString(R.string.replay) + ":" + reply.commentUsername);
            inputToComment = reply;
        } else {
            commentInput.setHint("");
        }

        // The input is shown and focused before the soft keyboard is toggled.
        commentLayoutInput.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * On ACTION_DOWN while the input is visible, each of the EditText and the send button adds one
     * to both counters if the touch lies outside its window bounds (edges count as outside). Only
     * a touch outside both, with counters at 2, hides the input and consumes the event, so that
     * tap reaches no other view.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        int pub_x = 0; // 不在区域x+1
        int pub_y = 0; // 不在区域y+1
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (commentLayoutInput.getVisibility() == View.GONE) {
                return super.dispatchTouchEvent(ev);
            }
            float touchX = ev.getX();
            float touchY = ev.getY();
            int[] location1 = { 0, 0 };
            commentInput.getLocationInWindow(location1);
            int left = location1[0];
            int top = location1[1];
            int bottom = top + commentInput.getHeight();
            int right = left + commentInput.getWidth();
            if (!(touchX > left && touchX < right && touchY > top && touchY < bottom)) {
                pub_x++;
                pub_y++;
            }

            int[] location2 = { 0, 0 };
            sendButton.getLocationInWindow(location2);
            left = location2[0];
            top = location2[1];
            bottom = top + sendButton.getHeight();
            right = left + sendButton.getWidth();
            if (!(touchX > left && touchX < right && touchY > top && touchY < bottom)) {
                pub_x++;
                pub_y++;
            }
            // 点在输入框和发送按钮之外时收起输入框
            if (pub_x == 2 && pub_y == 2) {
                hideCommentInput();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports true whenever an active NetworkInfo exists, without checking whether it is
     * connected.
     */
    @Override
    public final boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null);
    }

    /**
     * Only request code 102 reloads the content; resultCode and data are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 101 && requestCode == 102) {
            loadContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first because mpId, fromMessage and position shape the title and the
        // first request.
        intent = getIntent();

        mpId = intent.getStringExtra("mpId");
        fromMessage = intent.getBooleanExtra("fromMessage", false);
        position = intent.getIntExtra("position", -1);

        // userId and context must be set before the loaders and the helpers that use them.
        userId = CommonUtils.getSessionValue();
        context = this;

        headImageLoader = new ImageLoader(this, 0, 0);
        headImageLoader.setDefaultImage(R.drawable.default_people_img);

        contentImageLoader = new ImageLoader(context, 0, 0);
        contentImageLoader.setDefaultImage(R.drawable.loading_default_img);
        pressIconLoader = new ImageLoader(context, 0, 0);
        pressIconLoader.setDefaultImage(R.drawable.default_pressicon);
        bookIconLoader = new ImageLoader(context, 0, 0);
        bookIconLoader.setDefaultImage(R.drawable.default_book_icon);

        // Pixel sizes from dimension resources; the head and press loaders share one size, the
        // content and book loaders the other.
        int headWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_width);
        int contentWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_content_width);
        headImageLoader.setImageSize(headWidth, headWidth);
        pressIconLoader.setImageSize(headWidth, headWidth);
        contentImageLoader.setImageSize(contentWidth, contentWidth);
        bookIconLoader.setImageSize(contentWidth, contentWidth);

        screenWidth = DisplayUtils.getScreenWidth(this);
        comments = new ArrayList();

        bookshelfManager = DatabaseManager.getInstance().getBookDao();

        // 初始化
        readHistory = new ReadHistoryEntity();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.message_detail);

        defaultView = findViewById(R.id.message_detail_default);

        headerView = LayoutInflater.from(this).inflate(R.layout.content_detail_head, null);

        // title_bar_view
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        // The setup title is then overwritten, using message_detail when opened from a message.
        titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.bookfriend_detail));

        if (fromMessage) {
            titleBarView.setTitle(getString(R.string.message_detail));
        } else {
            titleBarView.setTitle(getString(R.string.bookfriend_detail));
        }

        titleBarView.getBackButton().setOnClickListener(new ContentDetailClickListener(this, 1));

        titleBarView.getRightImage().setVisibility(View.VISIBLE);
        titleBarView.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_more_selector, 0, 0);
        titleBarView.getRightImage().setText(R.string.more);
        // The "more" button gets dispatch tag 2 together with the title bar.
        titleBarView.getRightImage().setOnClickListener(new DispatchClickListener(2, this, titleBarView));

        /**
         * 举报对话框, 菜单按钮
         */
        if (null == reportDialog) {
            reportDialog = new ReportDialog(context);
        }

        // Built once. Touches outside the popup are enabled and a background drawable with a null
        // bitmap is set, so the popup has a background for the framework to handle those touches.
        if (null == reportPopup) {
            reportPopupView = LayoutInflater.from(context).inflate(R.layout.report_popwindow_view, null);

            deleteText = reportPopupView.findViewById(R.id.delete_text);
            selectReport = reportPopupView.findViewById(R.id.select_report);

            reportPopup = new PopupWindow(reportPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            reportPopup.setOutsideTouchable(true);
            reportPopup.setTouchable(true);
            reportPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
            reportPopup.setAnimationStyle(R.style.popupAnimations);
        }

        // View.findViewById matches the view's own id, so this sets the listener on selectReport
        // itself: report tag 8, delete tag 9.
        selectReport.findViewById(R.id.select_report).setOnClickListener(new ContentDetailClickListener(this, 8));
        deleteText.setOnClickListener(new ContentDetailClickListener(this, 9));

        // 内容下拉刷新列表
        listView = (PullToRefreshListView) findViewById(R.id.message_detail_list);

        listView.setShowIndicator(false);
        // The footer holds the loading indicator, hidden at start, and the no-more text, and is
        // added as not selectable.
        View footerView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingStateLayout = footerView.findViewById(R.id.loading_state_layout);
        noMoreText = footerView.findViewById(R.id.no_more_comment_text);
        loadingStateLayout.setVisibility(View.GONE);

        // Header and footer are added before any adapter is set; the adapter is attached later in
        // onCommentsLoaded.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.getRefreshableView().addFooterView(footerView, null, false);
        // Item clicks use tag 7, pull-to-refresh tag 9 and scrolling, for load-more, tag 3.
        listView.getRefreshableView().setOnItemClickListener(new ItemClickDispatcher(this, 7));

        listView.setOnRefreshListener(new MultiCallbackHandler(this, 9));
        listView.setOnScrollListener(new LoadMoreListener(this, 3));

        userLogo = (ImageView) headerView.findViewById(R.id.iv_book_club_user_logo);
        // Square avatar a tenth of the screen width; 1080 px gives 108 px.
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(screenWidth / 10, screenWidth / 10);
        userLogo.setLayoutParams(ivParams);

        userNameText = (TextView) headerView.findViewById(R.id.tv_book_club_user_name);
        publishTimeText = (TextView) headerView.findViewById(R.id.tv_book_club_publish_time);
        ImageView actionsLine = (ImageView) headerView.findViewById(R.id.bookfriend_actions_line);
        saveLayout = headerView.findViewById(R.id.rl_book_club_user_save);
        saveImg = (TextView) headerView.findViewById(R.id.iv_book_club_save_img);
        saveCountText = (TextView) headerView.findViewById(R.id.tv_book_club_save_count);
        praiseLayout = headerView.findViewById(R.id.ll_book_club_user_praise);
        praiseIconsLayout = (LinearLayout) headerView.findViewById(R.id.book_club_praise_icons_layout);
        praiseImg = (TextView) headerView.findViewById(R.id.iv_book_club_praise_img);
        praiseCountText = (TextView) headerView.findViewById(R.id.tv_book_club_praise_num);
        commentLayout = headerView.findViewById(R.id.ll_book_club_user_comment);

        TextView commentImg = (TextView) headerView.findViewById(R.id.iv_book_club_comment_img);

        commentCountText = (TextView) headerView.findViewById(R.id.tv_book_club_comment_count);
        forwardLayout = headerView.findViewById(R.id.ll_book_club_user_forward);

        shareCountText = (TextView) headerView.findViewById(R.id.tv_book_club_share_count);
        TextView shareImg = (TextView) headerView.findViewById(R.id.iv_book_club_share_img);

        bookImg = (ImageView) headerView.findViewById(R.id.bookfriend_book_img);
        pdfLogo = (ImageView) headerView.findViewById(R.id.type_pdf);

        bookPerface = (TextView) headerView.findViewById(R.id.bookfriend_book_txt_des);
        bookDescription = (TextView) headerView.findViewById(R.id.book_info_perface);
        bookName = (TextView) headerView.findViewById(R.id.book_name);
        bookAuthor = (TextView) headerView.findViewById(R.id.book_autor_name);

        bookItemRelative = (RelativeLayout) headerView.findViewById(R.id.rl_book_club_book_item);
        bookItemLayout = (LinearLayout) headerView.findViewById(R.id.ll_book_club_book_item);
        // Book card height is 42% of the screen width, with integer math: 1080 * 42 / 100 = 453
        // px.
        final int bookItemLayoutHeight = screenWidth * 42 / 100;
        RelativeLayout.LayoutParams bilParams = (RelativeLayout.LayoutParams) bookItemLayout.getLayoutParams();
        bilParams.height = bookItemLayoutHeight;
        bookItemLayout.setLayoutParams(bilParams);

        mediaLayout = headerView.findViewById(R.id.note_media_layout);
        noteContentLayout = (LinearLayout) headerView.findViewById(R.id.bookfriend_note_content_layout);
        noteDiliverLine = headerView.findViewById(R.id.v_note_line);
        shareFromLayout = headerView.findViewById(R.id.share_from_layout);
        bookFromLayout = (LinearLayout) headerView.findViewById(R.id.book_from_layout);

        shareDesText = (TextView) headerView.findViewById(R.id.bookfriend_context_share_des);
        shareFromText = (TextView) headerView.findViewById(R.id.bookfriend_context_item_share_from);
        userCommentText = (TextView) headerView.findViewById(R.id.tv_book_club_user_comment);

        originalUserName = (TextView) headerView.findViewById(R.id.tv_original_user_name);
        sourceContentLayout = (LinearLayout) headerView.findViewById(R.id.tv_book_club_source_content);

        noteTakeoffLayout = headerView.findViewById(R.id.bookfriend_note_takeoff_layout);
        noteSourceText = (TextView) headerView.findViewById(R.id.tv_note_source);
        notePicLayout = headerView.findViewById(R.id.note_pic_layout);
        notePicImg = (ImageView) headerView.findViewById(R.id.note_pic_img);
        gifLogo = (ImageView) headerView.findViewById(R.id.note_pic_img_gif);
        noteAudioLayout = headerView.findViewById(R.id.note_audio_layout);
        audioPlayBubble = (AudioPlayBubble) headerView.findViewById(R.id.spack_view);
        noteTextLayout = headerView.findViewById(R.id.note_txt_layout);
        noteText = (TextView) headerView.findViewById(R.id.note_text_txt);

        /** 留言框 **/
        commentLayoutInput = findViewById(R.id.main_comment_layout_input);
        commentInput = (EditText) findViewById(R.id.comment_input_edittext);
        sendButton = (TextView) findViewById(R.id.comment_btn_send);
        // Send uses click tag 7 and the text watcher tag 4.
        sendButton.setOnClickListener(new ContentDetailClickListener(this, 7));
        commentInput.addTextChangedListener(new MultiTextWatcher(this, 4));

        // Runs last, after every header and input view field has been assigned.
        loadContent();
    }

    /**
     * Only mpId changes here; the intent field and getIntent() keep the launching intent, because
     * setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Reusing the activity for a new mpId reloads its content, even if a load is already
        // running.
        mpId = intent.getStringExtra("mpId");
        loading = false;
        loadContent();
        super.onNewIntent(intent);
    }

    /**
     * Clears the text, hides the input row and closes the keyboard. inputToComment stays set until
     * the next showCommentInput.
     */
    public final void hideCommentInput() {
        commentInput.setText("");
        commentLayoutInput.setVisibility(View.GONE);
        DisplayUtils.hideKeyboard(commentLayoutInput);
    }

    /**
     * Same flag and footer handling as onCommentsLoaded, but it empties comments instead of
     * merging a page. Because loadFinished is set just before, closing the refresh depends only on
     * refreshReady.
     */
    public final void resetList() {
        loading = false;
        loadFinished = true;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }

        if (listView != null) {
            if (refreshReady && loadFinished) {
                listView.onRefreshComplete();
            }
        }
        comments.clear();

        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载内容
     */
    public final void loadContent() {

        // A call while a request is pending does nothing. loading is set only after the request is
        // sent, and is cleared by onCommentsLoaded, resetList and onNewIntent.
        if (!loading) {
            JSONObject json = new JSONObject();
            try {
                json.put("p_version", "1");
                json.put("user_id", AppPrefs.getInstance().getUserId());
                json.put("mp_id", mpId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NoteJsonParser.requestMessageDetail(responseListener, json);

            loading = true;
            // A new content load marks the refresh as not ready, so a finishing page load does not
            // close the pull-to-refresh.
            refreshReady = false;
        }
    }

    /**
     * 加载结果处理函数
     *
     * @param response
     * @param datas
     */
    public final void onCommentsLoaded(JSONObject response, final ArrayList datas) {
        // Marks the load done, hides the loading footer and closes the pull-to-refresh if
        // refreshReady is set.
        loading = false;
        loadFinished = true;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (listView != null) {
            if (refreshReady && loadFinished) {
                listView.onRefreshComplete();
            }
        }
        // optInt gives 0 when page_index is missing, so such a response is treated as a first
        // page.
        pageIndex = response.optInt("page_index");
        // A short page ends paging: with pageSize 20, a page of 5 sets hasMore false and shows the
        // no-more text.
        if ((datas.size() < pageSize)) {
            hasMore = false;
            noMoreText.setVisibility(View.VISIBLE);
        }

        // Pages after 0 are appended. A non-empty page 0 replaces the list, so a refresh returning
        // 20 items shows just those 20.
        if (pageIndex > 0) {
            comments.addAll(datas);
        } else if (datas.size() > 0) {
            comments.clear();
            comments.addAll(datas);
        } else if (datas.size() == 0) {
            comments.clear();
            noMoreText.setVisibility(View.GONE);
        }

        // UI更新
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        } else {
            // First result only: the adapter gets the shared comments list, mpId, the book id,
            // contentType and loadHandler; later results just notify it.
            commentAdapter = new CommentAdapter2(this, comments, mpId, club.book.bookId, club.contentType, loadHandler);
            listView.setAdapter(commentAdapter);
        }
    }
}
