/*
 * Drives a list of book-club feed rows, each built from a BookClubEntity: a book posted by a shop
 * owner (contentType 0), a book shared by a user (1), or a note with text, image or audio (2).
 * getView reuses or inflates a row, hides the optional sections, binds the shared counts, praise
 * names and comments, then fills the section for the row's type. The private bind helpers read the
 * viewHolder field rather than taking a holder, so each must run after getView or bindHolder has
 * set it. getView also creates the readHistory, image loaders and saveManager that the later
 * helpers rely on. The static helpers build JSON requests or Intents and pass callbacks a numeric
 * code naming the action.
 */
package app.bookclub2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookPraiseListActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.bookclub.details.DynamicDetailsActivity;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;
import com.lorvolin.epubreader.entity.CommonUtils;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import app.pay.ShopApi;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the list methods, the adapter serves the listener and callback classes through its
 * package-visible fields and static helpers, which take the adapter as their first argument.
 */
public final class BookClubAdapter extends BaseAdapter {
    /**
     * Holder of the row being bound right now; it is overwritten on every getView and bindHolder
     * call, so it does not stay tied to any one row.
     */
    NoteViewHolder viewHolder;
    private List items;
    /**
     * Maps a list position to the measured height of that row's outer layout, as recorded at the
     * end of getView and read back by getCachedHeight.
     */
    private HashMap heightCache = new HashMap();
    /**
     * One blue span object, applied in bindCommentItem to the name part of each comment line.
     */
    private ForegroundColorSpan highlightSpan;
    ZoomImageEntity zoomImage;
    private int screenWidth;
    Context context;
    /**
     * Rebuilt by showFreeBookPopup each time a contentType 0 row is bound, so it holds the popup
     * for the most recently bound such row.
     */
    public PopupWindow freeBookPopup;
    int[] location;
    /**
     * Re-created with their default images and sizes on every getView call.
     */
    private ImageLoader userLogoLoader, bookIconLoader, loadingImageLoader;
    /**
     * Text added after an audio note's duration; loaded from resources on the first bind that
     * finds it empty.
     */
    private String playSuffix;
    /**
     * Replaced with a new empty entity on every getView; syncReadProgress fills it from a book
     * before uploading the progress.
     */
    ReadHistoryEntity readHistory;
    BookClubEntity currentEntity;
    /**
     * Book table access from DatabaseManager; set in getView, and used by bindBookState and
     * bindSaveClick to check whether a book is already saved for userId.
     */
    FootprintDao saveManager;
    /**
     * Position of the row whose audio note is playing, or -1 when none is; getView animates the
     * bubble only on the matching row.
     */
    int playingPosition = -1;
    private String userId;
    Handler handler;
    private LayoutInflater inflater;
    ViewGroup parentView;
    /**
     * Shop request client obtained at construction.
     */
    private ShopApi requestClient = ShopApi.getInstance();
    Activity activity;

    /**
     * The context is cast to Activity, so the adapter must be created with an Activity.
     * saveManager and readHistory stay null until the first getView call.
     */
    BookClubAdapter(Context context, LayoutInflater inflater, String userId, List items, Handler handler){
        this.context = context;
        this.inflater = inflater;
        this.items = items;
        this.handler = handler;
        this.userId = userId;
        this.activity = (Activity) context;
        zoomImage = new ZoomImageEntity();
        location = new int[2];
        // Blue used for highlighted names; createTextView and bindPraiseList use the same RGB
        // values.
        highlightSpan = new ForegroundColorSpan(Color.rgb(59, 173, 252));
    }

    /**
     * Sends a praise for a dynamic, identified by mp_id. The callback code 3 separates this reply
     * from the other entity requests that share NoteActionResultCallback. If building the JSON
     * fails, the exception is only printed and the request is still sent with whatever fields were
     * set.
     */
    static void praiseDynamic(BookClubAdapter adapter, BookClubEntity entity) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", adapter.userId);
            object.put("mp_id", entity.mpId);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestSendSharePraise(object, new NoteActionResultCallback(3, adapter, entity));
    }

    /**
     * Opens the details screen with the row position and the dynamic's mpId as extras.
     */
    static void openDynamicDetails(BookClubAdapter adapter, int position, String mpId) {
        Intent intent = new Intent(adapter.context, DynamicDetailsActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("mpId", mpId);
        adapter.context.startActivity(intent);
    }

    /**
     * comefrom is 1 when the contact is the current user and 2 otherwise; contactId must be
     * non-null because equals is called on it.
     */
    static void openContactInfo(BookClubAdapter adapter, String contactId) {
        Intent intent = new Intent(adapter.context, ContactInfoActivity.class);
        if (contactId.equals(adapter.userId)) {
            intent.putExtra("comefrom", 1);
        } else {
            intent.putExtra("comefrom", 2);
        }
        intent.putExtra("userId", contactId);
        adapter.context.startActivity(intent);
    }

    /**
     * Same payload as praiseDynamic, sent to the unpraise request with callback code 4.
     */
    static void cancelDynamicPraise(BookClubAdapter adapter, BookClubEntity entity) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", adapter.userId);
            object.put("mp_id", entity.mpId);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestSendShareUnparise(object, new NoteActionResultCallback(4, adapter, entity));
    }

    /**
     * Sends the whole entity to the add-note request; callback code 0 marks the reply as a save.
     */
    static void saveNote(BookClubAdapter adapter, BookClubEntity entity) {
        Context context = adapter.context;
        BookClubApi.requestAddNote(entity, new NoteActionResultCallback(0, adapter, entity));
    }

    /**
     * Shows the string resource as a short toast; the adapter argument is not read.
     */
    static void showToast(BookClubAdapter adapter, int resId) {
        ToastUtils.show(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Does nothing when the entity has no book or the book type is null or "pdf". Otherwise it
     * copies the book into adapter.readHistory, so getView must have run first.
     */
    static void syncReadProgress(BookClubAdapter adapter, BookClubEntity entity) {
        BookEntity book = entity.book;
        if (book != null) {
            String bookType = book.bookType;
            if (bookType != null && !"pdf".equals(bookType)) {
                ReadHistoryEntity history = adapter.readHistory;
                history.bookId = book.bookId;
                history.bookAuthor = book.bookAuthor;
                history.bookDes = book.bookDes;
                history.bookImage = book.bookImage;
                history.bookPerface = book.bookPerface;
                history.bookProductTime = book.bookProductTime;
                history.bookName = book.bookName;
                String lastReadCfi = book.last_read_cfi;
                // A missing cfi or progress is stored as "0", so the upload below never carries a
                // null for these two fields.
                if (lastReadCfi != null) {
                    history.last_read_cfi = lastReadCfi;
                } else {
                    history.last_read_cfi = "0";
                }
                String readProgress = book.read_progress;
                if (readProgress != null) {
                    history.readHistory = readProgress;
                } else {
                    history.readHistory = "0";
                }
                // The history is marked local with isLocal "1" before it is uploaded.
                history.isLocal = "1";
                history.takeOffFlag = book.takeOffFlag;
                history.classification = book.classification;
                // The user id here comes from AppPrefs, not from the adapter's userId field.
                // AddBookResultCallback gets code 1 to mark a progress upload.
                JSONObject object = new JSONObject();
                try {
                    AppPrefs.getInstance();
                    object.put("user_id", AppPrefs.getUserId());
                    object.put("p_version", "1");
                    object.put("goods_id", book.bookId);
                    object.put("read_progress", adapter.readHistory.readHistory);
                    object.put("cfi", adapter.readHistory.last_read_cfi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NoteJsonParser.requestUpload(object, new AddBookResultCallback(adapter, 1));
            }
        }
    }

    /**
     * An empty or null goodsId sends nothing. Otherwise the single id is wrapped in a JSON array,
     * together with the device serial and platform, for a buy request whose callback code 0 marks
     * a free-book claim.
     */
    static void requestFreeBook(BookClubAdapter adapter, String goodsId) {
        if (!TextUtils.isEmpty(goodsId)) {
            String[] goodsIds = {goodsId};
            JSONObject object = new JSONObject();
            try {
                object.put("p_version", "1");
                object.put("user_id", adapter.userId);
                JSONArray array = new JSONArray();
                array.put(goodsIds[0]);
                object.put("goods_id_list", array);
                object.put("terminal_serial", FileUtils.getDeviceSerial());
                object.put("platform", "android");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ShopApi client = adapter.requestClient;
            AddBookResultCallback callback = new AddBookResultCallback(adapter, 0);
            ShopApi.buyBook(object, callback);
        }
    }

    /**
     * Same comefrom rule as openContactInfo, keyed on the praising user's id.
     */
    static void openPraiseUserInfo(BookClubAdapter adapter, UserInfoEntity user) {
        Intent intent = new Intent(adapter.context, ContactInfoActivity.class);
        intent.putExtra("userId", user.userInfoId);
        if (user.userInfoId.equals(adapter.userId)) {
            intent.putExtra("comefrom", 1);
        } else {
            intent.putExtra("comefrom", 2);
        }
        adapter.context.startActivity(intent);
    }

    /**
     * Reads entity.book, so the book must be present even for note rows; type carries contentType
     * to the praise list screen.
     */
    static void openPraiseList(BookClubAdapter adapter, BookClubEntity entity) {
        Intent intent = new Intent(adapter.context, BookPraiseListActivity.class);
        intent.putExtra("bookid", entity.book.bookId);
        intent.putExtra("mpid", entity.mpId);
        intent.putExtra("type", entity.contentType);
        adapter.context.startActivity(intent);
    }

    static void openPublishStore(BookClubAdapter adapter, CPEntity cp) {
        Intent intent = new Intent(adapter.context, PublishStoreActivity.class);
        intent.putExtra("cp", cp);
        adapter.context.startActivity(intent);
    }

    /**
     * Extras depend on contentType: 0 and 1 add the book and share_other, 2 adds the note, 3 adds
     * the abstract's source, id and book id. Any other type starts ShareActivity with only from,
     * sharetype and mpid.
     */
    static void openShare(BookClubAdapter adapter, BookClubEntity entity) {
        Intent intent = new Intent(adapter.context, ShareActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("sharetype", entity.contentType);
        intent.putExtra("mpid", entity.mpId);
        int contentType = entity.contentType;
        if (contentType == 0 || contentType == 1) {
            Bundle bundle = new Bundle();
            intent.putExtra("share_other", true);
            bundle.putSerializable("book", entity.book);
            intent.putExtras(bundle);
        } else if (contentType == 2) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("mNotesEntity", entity.note);
            intent.putExtras(bundle);
        } else if (contentType == 3) {
            intent.putExtra("noteSource", entity.abstr.abstract_source);
            intent.putExtra("abstructid", entity.abstr.abs_id);
            intent.putExtra("bookid", entity.abstr.book_id);
        }
        adapter.context.startActivity(intent);
    }

    /**
     * Book praise is keyed by goods id and shop id rather than mp_id; callback code 1, and 2 for
     * the cancel in cancelBookPraise.
     */
    static void praiseBook(BookClubAdapter adapter, BookClubEntity entity) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", adapter.userId);
            object.put("goods_id", entity.book.bookId);
            object.put("shop_id", entity.owner.ownerId);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestSendBookPraise(object, new NoteActionResultCallback(1, adapter, entity));
    }

    static void cancelBookPraise(BookClubAdapter adapter, BookClubEntity entity) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", adapter.userId);
            object.put("goods_id", entity.book.bookId);
            object.put("shop_id", entity.owner.ownerId);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestSendBookUnparise(object, new NoteActionResultCallback(2, adapter, entity));
    }

    /**
     * With position -1 or an empty list nothing is removed, but the list is still refreshed. A
     * position outside the list throws from List.remove.
     */
    final void removeItem(int position) {
        if (position != -1 && items.size() != 0) {
            items.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions that getView has never rendered return 0.
     */
    final int getCachedHeight(int position) {
        if (heightCache.get(position) != null) {
            return (Integer) heightCache.get(position);
        } else {
            return 0;
        }
    }

    /**
     * Rebinds only the counts, praise state, praise names, comments and action listeners on an
     * existing holder; images and text content stay as they are. icon1 first gets code 6, and for
     * contentType 0 that is replaced with code 5, as getView does.
     */
    final void bindHolder(int position, NoteViewHolder holder, BookClubEntity entity){
        this.viewHolder = holder;
        CommonUtils.appendIntAndShow(new StringBuilder(), entity.shareNum, "", holder.text1);
        viewHolder.icon3.setOnClickListener(new BookClubClickListener(4, this, entity));
        bindPraiseState(entity);
        viewHolder.icon1.setOnClickListener(new BookClubClickListener(6, this, entity));
        bindPraiseList(entity);
        bindComments(position, entity);
        CommonUtils.appendIntAndShow(new StringBuilder(), entity.commentNum, "", viewHolder.text2);
        // Type 1 keeps the code 6 praise listener. Type 2 saves through listener code 7 instead of
        // AddBookClickListener. Other types bind no save state.
        switch (entity.contentType) {
            case 0:
                viewHolder.icon1.setOnClickListener(new BookClubClickListener(5, this, entity));
                bindBookState(entity);
                bindSaveClick(entity);
                break;
            case 1:
                bindBookState(entity);
                bindSaveClick(entity);
                break;
            case 2:
                bindNoteState(entity);
                viewHolder.saveIcon.setOnClickListener(new BookClubClickListener(7, this, entity));
                break;
        }
    }

    /**
     * The saved flag is read once at bind time and handed to the listener.
     */
    private void bindSaveClick(BookClubEntity entity) {
        boolean isAdded = saveManager.exists(entity.book.bookId, userId);
        viewHolder.saveIcon.setOnClickListener(new AddBookClickListener(this, entity, isAdded));
    }

    /**
     * The save icon shows success when the book is already in the book table for this user. The
     * count shown comes from the book's footprintCount.
     */
    private void bindBookState(BookClubEntity entity) {
        if (saveManager.exists(entity.book.bookId, userId)) {
            viewHolder.saveIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
        } else {
            viewHolder.saveIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_save_selector, 0, 0);
        }
        viewHolder.text4.setText(entity.book.footprintCount);
    }

    /**
     * Only comment lists of size 1 or 2 are bound into the two fixed item views; for other sizes
     * the section is shown but no item is rebound. A commentNum of 0 hides the section.
     */
    private void bindComments(int position, BookClubEntity entity) {
        if (entity.commentNum > 0) {
            viewHolder.layout3.setVisibility(View.VISIBLE);
            if (entity.commentList.size() == 1) {
                viewHolder.spacer.setVisibility(View.VISIBLE);
                viewHolder.divider6.setVisibility(View.GONE);
                bindCommentItem(0, viewHolder.spacer, viewHolder, position, entity);
            } else if (entity.commentList.size() == 2) {
                viewHolder.spacer.setVisibility(View.VISIBLE);
                viewHolder.divider6.setVisibility(View.VISIBLE);
                bindCommentItem(0, viewHolder.spacer, viewHolder, position, entity);
                bindCommentItem(1, viewHolder.divider6, viewHolder, position,entity);
            }
        } else {
            viewHolder.layout3.setVisibility(View.GONE);
        }
    }

    /**
     * markFlag 0 shows the not-praised icon; any other value shows the praised icon.
     */
    private void bindPraiseState(BookClubEntity entity) {
        viewHolder.text3.setText(entity.markNumber + "");
        if (entity.markFlag == 0) {
            viewHolder.icon1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_parise_selector, 0, 0);
        } else {
            viewHolder.icon1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_parise_selector, 0, 0);
        }
    }

    /**
     * Fills layout2 with the names of up to five praising users, followed by a grey count label.
     * Names are added while the measured width of the label plus the names fits in the screen
     * width minus 120 px.
     */
    private void bindPraiseList(BookClubEntity entity) {
        if (entity.markNumber > 0) {
            viewHolder.layout2.setVisibility(View.VISIBLE);
            int max = 5;
            int usableWidth = DisplayUtils.getScreenWidth(context) - 120;
            // len is capped at five, the most names the row shows.
            int len = entity.praiseList.size() < 5 ? entity.praiseList.size() : 5;
            // Views left from an earlier bind are removed first, so the row holds just its label
            // and gets len fresh name views.
            if (viewHolder.layout2.getChildCount() > 1) {
                viewHolder.layout2.removeViews(1, viewHolder.layout2.getChildCount() - 1);
            }
            if (viewHolder.layout2.getChildCount() == 1) {
                for (int i = 0; i < len; i++) {
                    TextView v = createTextView();
                    viewHolder.layout2.addView(v);
                }
            }
            // Every name view starts hidden, so views that the loop below never reaches stay
            // hidden.
            for (int j = 1; j < viewHolder.layout2.getChildCount(); j++) {
                viewHolder.layout2.getChildAt(j).setVisibility(View.GONE);
            }
            // A new count view is appended every time the row is bound. It is removed together
            // with the name views on the next bind.
            TextView moreNumberView = createTextView();
            moreNumberView.setTextColor(Color.rgb(168, 168, 168));
            moreNumberView.setOnClickListener(new BookClubClickListener(10, this, entity));

            String moreText;
            // Above five praises the "more" string is used, otherwise the "all" string; both are
            // formatted with markNumber.
            if (entity.markNumber > max) {
                moreText = String.format(context.getString(R.string.more_pariser), entity.markNumber);
            } else {
                moreText = String.format(context.getString(R.string.all_pariser), entity.markNumber);
            }
            moreNumberView.setText(moreText);
            // The label's width is counted first. Example: usable width 600, label 100, names 150
            // each: the totals run 250, 400, 550, then 700 stops the loop, so three names show.
            float viewLen = moreNumberView.getPaint().measureText(moreText);
            int loop = 0;
            for (; loop < len; loop++) {
                TextView textView = (TextView) viewHolder.layout2.getChildAt(loop + 1);
                UserInfoEntity user = entity.praiseList.get(loop);

                String text;
                // Names are joined with "、", and the last name gets none. For three users A, B and
                // C the views read "A、", "B、" and "C".
                if (len == 1) {
                    text = user.userInfoNickname;
                } else {
                    if (loop == len - 1) {
                        text = user.userInfoNickname;
                    } else {
                        text = new StringBuilder().append(user.userInfoNickname).append("、").toString();
                    }
                }
                // A null nickname stops the loop, and so does a missing child view.
                if (text == null || textView == null) {
                    break;
                } else {
                    textView.setText(text);
                    viewLen += textView.getPaint().measureText(text);
                    // The name that crosses the limit has its text set but stays hidden, as do all
                    // names after it.
                    if (viewLen > usableWidth) {
                        break;
                    } else {
                        textView.setTextColor(Color.rgb(59, 173, 252));
                        textView.setOnClickListener(new MediaClickListener(this, user, 1));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }
            moreNumberView.setVisibility(View.VISIBLE);
            // The label is appended after the name views, so it always sits at the end of the row.
            viewHolder.layout2.addView(moreNumberView);
        } else {
            viewHolder.layout2.setVisibility(View.GONE);
        }
    }

    /**
     * Views start hidden, single-line, 12sp and blue; bindPraiseList shows those that fit and
     * makes the count label grey.
     */
    private TextView createTextView() {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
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
     * index 0 writes into text5 inside the first item view and index 1 into text6 inside the
     * second. Any other index changes no text but still sets the click listener.
     */
    private void bindCommentItem(int index, View itemView, NoteViewHolder holder, int position, BookClubEntity entity) {
        CommentEntity c = entity.commentList.get(index);
        TextView commentText = null;
        if (index == 0) {
            commentText = holder.text5;
        } else if (index == 1) {
            commentText = holder.text6;
        }
        if (commentText != null) {
            // 2.1 回复 - 处理
            if (c.commentReplyname != null && !c.commentReplyname.trim().isEmpty()) {
                // Example: user "Ann" replying to "Bo" with "hi" gives "Ann @Bo hi", and the blue
                // span covers the first 7 characters, "Ann @Bo".
                String mention = c.commentUsername + " @" + c.commentReplyname;
                String content = mention + " " + c.commentContent;
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                builder.setSpan(highlightSpan, 0, mention.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                commentText.setText(builder);
            }
            else {
                // 2.2 评论 - 处理
                String senderName = String.format(context.getString(R.string.book_club_comment_name), c.commentUsername);
                String content = c.commentContent;
                String text = senderName + " " + content;
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(highlightSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                commentText.setText(builder);
            }
        }
        // The listener gets the row position and the comment index, so a tap can be traced back to
        // the entity and the comment.
        itemView.setOnClickListener(new MessageClickListener(this, position, index));
    }

    /**
     * Later requests, the own-profile checks and the saved-state checks all read this field.
     */
    public final void setUserId(String u) {
        userId = u;
    }

    /**
     * Only acts while the shared player is playing. It resets playingPosition, so the next bind
     * shows every audio bubble as stopped.
     */
    public final void stopPlayback() {
        if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
            playingPosition = -1;
            VoicePlayer.getInstance().stopAll();
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int id) {
        // The id is just the position, so ids are not stable when items are removed.
        return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewgroup) {
        // Items must be BookClubEntity instances, or this cast throws.
        BookClubEntity entity = (BookClubEntity) items.get(position);
        this.parentView = viewgroup;
        // A new row is a ViewFixedTags that inflates the item layout. Its holder is stored under
        // the fixed key -6710887, and the same key must be used when reading it back below.
        if (convertView == null) {
            ViewFixedTags tags = new ViewFixedTags(context);
            convertView = tags;
            tags.inflateLayout(R.layout.book_club_list_item);

            viewHolder = new NoteViewHolder();

            viewHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.ll_book_club_item);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_book_club_user_logo);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_book_club_user_name);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_book_club_publish_time);
            viewHolder.sourceText = (TextView) convertView.findViewById(R.id.tv_book_club_item_detail);

            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_book_club_user_comment);
            viewHolder.divider1 = convertView.findViewById(R.id.v_note_line);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.tv_book_club_source_content);
            viewHolder.author = (TextView) convertView.findViewById(R.id.tv_original_user_name);
            viewHolder.divider2 = convertView.findViewById(R.id.i_note_context);
            viewHolder.divider3 = convertView.findViewById(R.id.note_txt_layout);
            viewHolder.shareText = (TextView) convertView.findViewById(R.id.note_text_txt);
            viewHolder.divider4 = convertView.findViewById(R.id.note_pic_layout);
            viewHolder.imageMain = (ImageView) convertView.findViewById(R.id.note_pic_img);
            viewHolder.imageSecond = (ImageView) convertView.findViewById(R.id.note_pic_img_gif);
            viewHolder.divider5 = convertView.findViewById(R.id.note_audio_layout);
            viewHolder.audioBubble = (AudioPlayBubble) convertView.findViewById(R.id.spack_view);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.tv_note_source);
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.tv_note_book_name);
            viewHolder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.ll_book_club_summary);
            TextView summarySourceName = (TextView) convertView.findViewById(R.id.tv_summary_source_name);
            TextView summarySource = (TextView) convertView.findViewById(R.id.tv_summary_source);
            TextView summaryBookName = (TextView) convertView.findViewById(R.id.tv_summary_book_name);
            LinearLayout forwardLayout = (LinearLayout) convertView.findViewById(R.id.ll_book_club_user_forward);

            viewHolder.icon3 = (TextView) convertView.findViewById(R.id.iv_book_club_share_img);// 分享
            viewHolder.text1 = (TextView) convertView.findViewById(R.id.tv_book_club_share_count);
            LinearLayout commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_book_club_user_comment);
            viewHolder.icon2 = (TextView) convertView.findViewById(R.id.iv_book_club_comment_img);// 评论
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.tv_book_club_comment_count);
            LinearLayout praiseLayout = (LinearLayout) convertView.findViewById(R.id.ll_book_club_user_praise);
            viewHolder.icon1 = (TextView) convertView.findViewById(R.id.iv_book_club_praise_img);// 赞，不赞

            viewHolder.text3 = (TextView) convertView.findViewById(R.id.tv_book_club_praise_num);
            LinearLayout saveLayout = (LinearLayout) convertView.findViewById(R.id.rl_book_club_user_save);

            viewHolder.saveIcon = (TextView) convertView.findViewById(R.id.iv_book_club_save_img);// 保存
            viewHolder.text4 = (TextView) convertView.findViewById(R.id.tv_book_club_save_count);
            viewHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.book_club_praise_icons_layout);
            viewHolder.layout3 = (LinearLayout) convertView.findViewById(R.id.ll_book_club_comment_list);
            viewHolder.spacer = convertView.findViewById(R.id.i_first_comment_item);
            // Both comment items include the same layout, so comment_item_txt is looked up inside
            // each item view to tell them apart.
            viewHolder.text5 = (TextView) viewHolder.spacer
                    .findViewById(R.id.comment_item_txt);
            viewHolder.divider6 = convertView.findViewById(R.id.i_second_comment_item);
            viewHolder.text6 = (TextView) viewHolder.divider6
                    .findViewById(R.id.comment_item_txt);
            viewHolder.layout4 = (LinearLayout) convertView.findViewById(R.id.ll_book_club_book_item);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_book_club_book_cover_item);
            viewHolder.image4 = (ImageView) convertView.findViewById(R.id.iv_book_club_book_cover);
            viewHolder.image5 = (ImageView) convertView.findViewById(R.id.book_type);
            viewHolder.text7 = (TextView) convertView.findViewById(R.id.tv_book_name);
            viewHolder.text8 = (TextView) convertView.findViewById(R.id.tv_author_name);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_book_description);
            viewHolder.tags = tags;
            tags.setTag(-6710887, viewHolder);
        } else {
            viewHolder = (NoteViewHolder) convertView.getTag(-6710887);
        }

        // The row's plain tag holds the entity's mpId, kept apart from the holder stored under the
        // keyed tag.
        if (viewHolder.tags != null) {
            viewHolder.tags.setTag(entity.mpId);
        }
        // The three content sections are hidden first, so a recycled row never shows a section
        // left over from a different content type.
        viewHolder.contentLayout.setVisibility(View.GONE);
        viewHolder.layout4.setVisibility(View.GONE);
        viewHolder.mediaLayout.setVisibility(View.GONE);

        // Must happen before the type branches below, which need saveManager and the loaders
        // through bindBookState, bindSaveClick and displayImage.
        readHistory = new ReadHistoryEntity();
        userLogoLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        bookIconLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        loadingImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        saveManager = DatabaseManager.getInstance().getBookDao();

        userLogoLoader.setDefaultImage(R.drawable.default_people_img);
        bookIconLoader.setDefaultImage(R.drawable.default_book_icon);
        loadingImageLoader.setDefaultImage(R.drawable.loading_default_img);
        screenWidth = DisplayUtils.getScreenWidth(context);
        // The avatar loader uses the list icon size and the two content loaders use the content
        // icon size, both square.
        int listIconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        int contentIconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        userLogoLoader.setImageSize(listIconWidth, listIconWidth);
        bookIconLoader.setImageSize(contentIconWidth, contentIconWidth);
        loadingImageLoader.setImageSize(contentIconWidth, contentIconWidth);
        if (TextUtils.isEmpty(playSuffix)) {
            playSuffix = MPREpubReader.getInstance().getString(R.string.play_ss);
        }
        viewHolder.divider3.setVisibility(View.GONE);
        // Avatar is a square one tenth of the screen wide; a 1080 px screen gives 108 x 108.
        viewHolder.avatar.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 10, screenWidth / 10));

        RelativeLayout bookDescription = viewHolder.container;
        // The cover box is two fifths of the screen width high, for example 432 px on a 1080 px
        // screen; only the height is changed.
        int width = screenWidth * 2 / 5;
        LinearLayout.LayoutParams bookDescriptionLayoutParams = (LinearLayout.LayoutParams) bookDescription.getLayoutParams();
        bookDescriptionLayoutParams.height = width;
        bookDescription.setLayoutParams(bookDescriptionLayoutParams);

        // One listener serves both the whole row and its source text, so both taps act the same
        // way.
        BookClubClickListener2 bookClubClickListener2 = new BookClubClickListener2(position, this, entity);
        viewHolder.layout1.setOnClickListener(bookClubClickListener2);
        viewHolder.sourceText.setOnClickListener(bookClubClickListener2);

        CommonUtils.appendIntAndShow(new StringBuilder(), entity.shareNum, "", viewHolder.text1);
        viewHolder.icon3.setOnClickListener(new BookClubClickListener(4, this, entity));
        CommonUtils.appendIntAndShow(new StringBuilder(), entity.commentNum, "", viewHolder.text2);
        // Comment taps go through LoginGateClickListener with the row position.
        viewHolder.icon2.setOnClickListener(new LoginGateClickListener(this, position));// Comment

        bindPraiseState(entity);
        viewHolder.icon1.setOnClickListener(new BookClubClickListener(6, this, entity));// Like

        bindPraiseList(entity);
        bindComments(position, entity);

        switch (entity.contentType) {
            case 0:
                viewHolder.layout4.setVisibility(View.VISIBLE);
                // Owner posts use the owner's image, or the press default when it is empty,
                // instead of the posting user's logo.
                if (!TextUtils.isEmpty(entity.owner.ownerImage)){
                    userLogoLoader.displayImage(DisplayUtils.getImageUrl(entity.owner.ownerImage), viewHolder.avatar, null);
                }else{
                    viewHolder.avatar.setImageResource(R.drawable.default_pressicon);
                }
                // Names longer than 8 characters are cut: "ABCDEFGHIJ" becomes "ABCDEFGH...".
                if (entity.owner.ownerName.length() > 8){
                    viewHolder.nameText.setText(entity.owner.ownerName.substring(0,8) + "...");
                }else{
                    viewHolder.nameText.setText(entity.owner.ownerName);
                }
                viewHolder.dateText.setText(entity.publishTime);
                if (TextUtils.isEmpty(entity.forwardText)) {
                    viewHolder.time.setVisibility(View.GONE);
                } else {
                    viewHolder.time.setVisibility(View.VISIBLE);
                    viewHolder.time.setText(entity.forwardText);
                }

                // 书籍信息 , 封面显示调整
                if (TextUtils.isEmpty(entity.book.bookImage)) {
                    DisplayUtils.setImageResource(R.drawable.default_book_icon, viewHolder.image4);
                    viewHolder.image5.setVisibility(View.GONE);
                } else {
                    // Only a takeOffFlag of "0" loads the cover; any other value shows the
                    // taken-off background and hides the pdf badge.
                    if ("0".equals(entity.book.takeOffFlag)) {
                        bookIconLoader.displayImage(DisplayUtils.getImageUrl(entity.book.bookImage),viewHolder.image4,null);
                        if (entity.book.bookType != null
                                && entity.book.bookType.equals("pdf")) {
                            viewHolder.image5.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.image5.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.image4.setImageResource(R.drawable
                                .bf_takeoff_book_bg);
                        viewHolder.image5.setVisibility(View.GONE);
                    }
                }

                viewHolder.text7.setText(String.format(context.getString(R.string.book_club_book_name), entity.book.bookName));
                viewHolder.text8.setText(entity.book.bookAuthor);
                // The line is hidden when bookDes is empty.
                if (StringUtils2.isEmpty(entity.book.bookDes)) {
                    viewHolder.title.setVisibility(View.GONE);
                } else {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(entity.book.bookDes);
                }

                // 用户信息 , 事件处理
                BookClubClickListener bookClubClickListener = new BookClubClickListener(0, this, entity);
                viewHolder.nameText.setOnClickListener(bookClubClickListener);
                viewHolder.avatar.setOnClickListener(bookClubClickListener);

                // 书籍信息 , 跳转书内容
                viewHolder.container.setOnClickListener(new BookClubClickListener(1, this, entity));// 打开书籍
                // Builds and stores the free-book popup for this entity; it is not shown here.
                showFreeBookPopup(entity);
                // Replaces the code 6 praise listener set above with code 5 for owner book posts.
                viewHolder.icon1.setOnClickListener(new BookClubClickListener(5,this, entity));// Like

                bindBookState(entity);// Save
                bindSaveClick(entity);

                break;
            case 1:
                viewHolder.layout4.setVisibility(View.VISIBLE);

                // 用户信息
                bindUserInfo(entity);

                // 书籍信息
                if (!TextUtils.isEmpty(entity.book.bookImage)) {
                    // Unlike case 0, equals is called on takeOffFlag itself, so here it must be
                    // non-null whenever a cover image is set.
                    if (entity.book.takeOffFlag.equals("0")) {
                        bookIconLoader.displayImage(DisplayUtils.getImageUrl(entity.book.bookImage),viewHolder.image4, null);
                        if (!TextUtils.isEmpty(entity.book.bookType) && entity.book.bookType.equals("pdf")) {
                            viewHolder.image5.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.image5.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.image5.setVisibility(View.GONE);
                        viewHolder.image4.setImageResource(R.drawable
                                .bf_takeoff_book_bg);
                    }
                } else {
                    viewHolder.image5.setVisibility(View.GONE);
                    DisplayUtils.setImageResource(R.drawable.default_book_icon,
                            viewHolder.image4);
                }

                viewHolder.text7.setText(String.format(context.getString(R.string.book_club_book_name), entity.book.bookName));
                viewHolder.text8.setText(entity.book.bookAuthor);
                if (StringUtils2.isEmpty(entity.book.bookDes)) {
                    viewHolder.title.setVisibility(View.GONE);
                } else {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(entity.book.bookDes);
                }

                // 用户信息
                viewHolder.avatar.setOnClickListener(new BookClubClickListener(2, this, entity));

                // 打开书籍
                viewHolder.container.setOnClickListener(new BookClubClickListener(3, this, entity));

                bindBookState(entity);
                bindSaveClick(entity);
                break;
            case 2:
                // 处理用户信息
                bindUserInfo(entity);

                // 处理内容标题
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                // Note rows show the original author's name in the content header.
                viewHolder.author.setText(String.format(context.getString(R.string.original_user_name),entity.note.original_user_name));

                // All note sub-sections and the two separators are reset, then the note_type
                // switch turns on the ones it needs.
                viewHolder.divider3.setVisibility(View.GONE);
                viewHolder.divider4.setVisibility(View.GONE);
                viewHolder.divider5.setVisibility(View.GONE);
                viewHolder.divider2.setVisibility(View.VISIBLE);
                viewHolder.divider1.setVisibility(View.VISIBLE);

                // 处理内容类型
                switch (entity.note.note_type) {
                    case "0":
                        viewHolder.divider2.setVisibility(View.GONE);
                        viewHolder.divider1.setVisibility(View.GONE);
                        break;
                    case "1":
                        // 文字
                        if (TextUtils.isEmpty(entity.note.note_text_content.trim())
                                ) {
                            viewHolder.divider3.setVisibility(View.GONE);
                            viewHolder.divider1.setVisibility(View.GONE);
                        } else {
                            viewHolder.divider3.setVisibility(View.VISIBLE);
                            viewHolder.shareText.setText(entity.note.note_text_content);
                            viewHolder.divider1.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "2":
                        // 图片
                        viewHolder.divider4.setVisibility(View.VISIBLE);
                        String path = entity.note.note_media_path;
                        View v = viewHolder.imageMain;
                        // The size comes from the file name between the last "_" and the last ".":
                        // "pic_310x180.png" gives "310x180", so w is 310 and h is 180. Fewer than
                        // two parts fall back to a fixed 250 x 250 px.
                        int index = path.lastIndexOf("_");
                        int end = path.lastIndexOf(".");
                        String sizeText = path.substring(index + 1, end);// "ds#ds$rwe_310x180.png"
                        String[] sizes = sizeText.split("x");
                        if (sizes.length < 2) {
                            v.setLayoutParams(new RelativeLayout.LayoutParams(250, 250));
                        } else {
                            // Non-numeric parts make Integer.valueOf throw.
                            int w = Integer.valueOf(sizes[0]);
                            int h = Integer.valueOf(sizes[1]);
                            int size = DisplayUtils.dip2px(context, 150.0f);
                            // The longer side is scaled to 150dp while keeping the ratio. For
                            // example, with size 300 px, 600x400 becomes 300x200. Images whose
                            // longer side is already smaller than size keep their own size. Square
                            // images are always set to size. A longer side exactly equal to size
                            // keeps its size.
                            if (!(w > h && w < size) && !(w < h && h < size)) {
                                if (w > h && w >= size) {
                                    h = h * size / w;
                                    w = size;
                                } else if (w < h && h >= size) {
                                    w = w * size / h;
                                    h = size;
                                } else if (w == h) {
                                    w = h = size;
                                } else {
                                    w = 0;
                                    h = 0;
                                }
                            }
                            v.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                        }

                        // The image is loaded whether or not a size was parsed.
                        loadingImageLoader.displayImage(DisplayUtils.getImageUrl(entity.note.note_media_path), viewHolder.imageMain, null);
                        // GIFs show the overlay image and open through MediaClickListener with
                        // code 0. Other images open the large-image viewer, which gets the holder
                        // as well.
                        if ("gif".equals(FileUtils.getExtension(entity.note.note_media_path))) {
                            viewHolder.imageSecond.setVisibility(View.VISIBLE);
                            viewHolder.imageMain.setOnClickListener(new MediaClickListener(this, entity.note, 0));
                        } else {
                            viewHolder.imageSecond.setVisibility(View.GONE);
                            viewHolder.imageMain.setOnClickListener(new ViewLargeImageClickListener(this, viewHolder, entity.note));
                        }
                        break;
                    case "3":
                        // 音频
                        viewHolder.divider5.setVisibility(View.VISIBLE);
                        // The player is shared by all rows, and autoPlay is set on it each time an
                        // audio note is bound.
                        VoicePlayer player = VoicePlayer.getInstance();
                        player.autoPlay = true;
                        // Only the row matching playingPosition shows the wave animation; every
                        // other row shows the stopped bubble.
                        if (position != playingPosition) {
                            VoicePlayer.getInstance().getAnimation();
                            viewHolder.audioBubble.showStopped();
                        } else {
                            viewHolder.audioBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
                        }
                        // The bubble listener and the click listener both carry the position, so
                        // playback can be tied back to this row.
                        viewHolder.audioBubble.listener = new AudioBubbleListener(this, player,position);
                        viewHolder.audioBubble.setTime(entity.note.spackTime + playSuffix);
                        viewHolder.audioBubble.mainLayout
                                .setOnClickListener(new AudioPlayClickListener(this, position, player, viewHolder, entity));
                    default:
                        break;
                }

                // commentCount and likeCount hold the note's source content and the owner's
                // formatted name, not counts.
                viewHolder.commentCount.setText(entity.note.note_source_content);
                viewHolder.likeCount.setText(
                        String.format(context.getString(R.string.book_club_book_name), entity.owner.ownerName));

                // 用户信息
                viewHolder.avatar.setOnClickListener(new BookClubClickListener(9, this, entity));
                viewHolder.author.setOnClickListener(new BookClubClickListener(11, this, entity));

                viewHolder.commentCount.setOnClickListener(new BookClubClickListener(12, this, entity));
                viewHolder.likeCount.setOnClickListener(new BookClubClickListener(13, this, entity));

                bindNoteState(entity);
                // Case 2 has no break and falls into default, which only breaks.
                viewHolder.saveIcon.setOnClickListener(new BookClubClickListener(7, this, entity));// SAVE

            default:
                break;
        }

        // getMeasuredHeight returns the result of the row's last measure pass, so a freshly
        // inflated row records 0 until it is laid out. The entry is written whenever it is missing
        // or different.
        int h = viewHolder.layout1.getMeasuredHeight();
        if (!heightCache.containsKey(position)) {
            heightCache.put(position, h);
        } else if ((Integer) heightCache.get(position) != h) {
            heightCache.put(position, h);
        }
        return convertView;
    }

    /**
     * 用户 + 转发
     *
     * @param entity
     */
    private void bindUserInfo(BookClubEntity entity) {
        // Forwarding users fall back to the people default image when they have no logo URL,
        // unlike owner posts.
        if (!TextUtils.isEmpty(entity.logoUrl)) {
            userLogoLoader.displayImage(DisplayUtils.getImageUrl(entity.logoUrl), viewHolder.avatar, null);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.default_people_img);
        }
        viewHolder.nameText.setText(entity.forwardNickName);
        viewHolder.dateText.setText(entity.publishTime);
        // matches checks the whole string, so text made only of whitespace, such as "  ", is
        // hidden like empty text.
        if (TextUtils.isEmpty(entity.forwardText) || entity.forwardText.matches("\\s+")) {
            viewHolder.time.setVisibility(View.GONE);
        } else {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(entity.forwardText);
        }
    }

    /**
     * Each call inflates a new popup view; the confirm button uses code 8 with this entity.
     */
    final void showFreeBookPopup(final BookClubEntity entity) {
        final View view = inflater.inflate(R.layout.free_book_window, null);
        // The popup fills the window. Code 0 is set on the full-screen
        // parent and code 1 on cancel, so both dismiss paths go through PopupClickListener.
        freeBookPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches are allowed and the popup takes touches.
        freeBookPopup.setAnimationStyle(R.style.popupAnimations);
        freeBookPopup.setOutsideTouchable(true);
        freeBookPopup.setTouchable(true);
        view.findViewById(R.id.parentview).setOnClickListener(new PopupClickListener(this, 0));
        view.findViewById(R.id.cancel_get_book_tv).setOnClickListener(new PopupClickListener(this, 1));
        view.findViewById(R.id.confirm_get_book_tv).setOnClickListener(new BookClubClickListener(8, this, entity));
    }

    /**
     * The saved icon shows only when in_mynote is "1" and the note's original author is not the
     * current user. userId must be non-null because equals is called on it.
     */
    private void bindNoteState(BookClubEntity entity) {
        viewHolder.text4.setText(entity.note.mynoteCount);
        if ("1".equals(entity.note.in_mynote) && !userId.equals(entity.note.original_user_id)) {
            viewHolder.saveIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
        } else {
            viewHolder.saveIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_save_selector, 0, 0);
        }
    }
}
