/*
 * Feeds a ListView with one of two row kinds, chosen by the mode passed at construction:
 * book-detail comments or action-update notifications. The constructor sets up different state for
 * each mode. getCount, getItem and getView each switch on mode and read the same items list. Rows
 * are recycled through holders kept in view tags, so binding sets visibility explicitly instead of
 * relying on the inflated defaults. Avatars load through imageLoader; in action mode, host is a
 * second loader that fetches book covers and note pictures.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.support.mdroid.cache.BitmapLoaderBase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.StringUtils2;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import de.hdodenhof.circleimageview.CircleImageView;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class ActionCommentAdapter extends BaseAdapter {
    /**
     * In comment mode this holds the BookDetailActivity. In any other mode it is a second
     * ImageLoader with the book icon as its default image, which getView casts to BitmapLoaderBase
     * to load covers and note pictures.
     */
    Object host;
    /**
     * Shared backing list. getView casts its elements, so they must be CommentEntity in comment
     * mode and ActionUpdateEntity in action mode.
     */
    List items;
    /**
     * Loads avatars in both modes, with default_people_img set as its default image.
     */
    private ImageLoader imageLoader;
    // In comment mode the current user's id; in action mode the suffix shown after voice durations.
    private String userId;
    /**
     * Used to inflate row layouts and to fetch label strings.
     */
    Context context;
    // 0 shows action updates; any other value shows book detail comments.
    public final int mode;

    /**
     * Only mode 1 gets the comment setup; every other value, including 0, takes the action setup
     * in the default branch. Mode 1 requires context to be a BookDetailActivity because it is cast
     * into host, and it sizes avatars to the icon_width dimension. The action setup sizes both
     * loaders to 60dp squares.
     */
    public ActionCommentAdapter(Context context, List list, int mode) {
        this.mode = mode;
        switch(mode) {
            case 1: {
                this.context = context;
                this.items = list;
                // The session value identifies the viewer, so getView can show the extra control
                // only on that viewer's own comments.
                this.userId = CommonUtils.getSessionValue();
                this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                int iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
                this.imageLoader.setImageSize(iconWidth, iconWidth);
                this.imageLoader.setDefaultImage(R.drawable.default_people_img);
                this.host = (BookDetailActivity) context;
                return;
            }
            default: {
                this.items = new ArrayList<>();
                this.context = context;
                this.items = list;
                this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                this.host = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                // 60dp is converted to pixels by DisplayUtils and used as both width and height
                // for avatars and for covers.
                int pixel = DisplayUtils.dip2px(context, 60.0f);
                this.imageLoader.setImageSize(pixel, pixel);
                ((BitmapLoaderBase) this.host).setImageSize(pixel, pixel);
                this.imageLoader.setDefaultImage(R.drawable.default_people_img);
                ((BitmapLoaderBase) this.host).setDefaultImage(R.drawable.default_book_icon);
                // userId is not assigned earlier on this path. When StringUtils2 reports it empty,
                // it takes the play_ss string, which getView appends after each voice duration.
                if(StringUtils2.isEmpty(this.userId)) {
                    this.userId = context.getResources().getString(R.string.play_ss);
                    return;
                }
            }
        }
    }

    /**
     * Comment mode reports 0 for a null or empty list. Action mode calls size() directly and so
     * needs a non-null list.
     */
    @Override
    public final int getCount() {
        int size = 0;
        switch(this.mode) {
            default: {
                if(this.items != null && this.items.size() > 0) {
                    size = this.items.size();
                }
                return size;
            }
            case 0: {
                return this.items.size();
            }
        }
    }

    /**
     * Comment mode returns null when the list is null or empty. Otherwise both modes index the
     * list directly, so a position outside its range throws IndexOutOfBoundsException.
     */
    @Override
    public final Object getItem(int pos) {
        switch(this.mode) {
            default: {
                if(this.items != null && this.items.size() > 0) {
                    return this.items.get(pos);
                }
                return null;
            }
            case 0: {
                return this.items.get(pos);
            }
        }
    }

    /**
     * The row position doubles as the id, so ids shift when items are inserted or removed.
     */
    @Override
    public final long getItemId(int pos) {
        return ((long)pos);
    }

    /**
     * Comment rows use detail_comment_item with a BookListViewHolder; action rows use
     * action_item_layout with an ActionItemHolder. A recycled view's tag is cast without a check,
     * so it must come from the same mode.
     */
    @Override
    public final View getView(int pos, View view, ViewGroup viewGroup) {
        switch(this.mode) {
            default: {
                BookListViewHolder holder;
                if(view == null) {
                    // Inflated without a parent, so layout parameters on the XML root are not
                    // applied.
                    view = LayoutInflater.from(this.context).inflate(R.layout.detail_comment_item, null);
                    holder = new BookListViewHolder();
                    holder.userPicView = (ImageView)view.findViewById(R.id.context_user_pic);
                    holder.userNameText = (TextView)view.findViewById(R.id.context_username);
                    holder.contentText = (TextView)view.findViewById(R.id.comment_item_context);
                    holder.timeText = (TextView)view.findViewById(R.id.context_time);
                    holder.praiseNumText = (TextView)view.findViewById(R.id.comment_item_prasenum_txt);
                    holder.replyNameText = (TextView)view.findViewById(R.id.context_username_);
                    view.setTag(holder);
                }
                else {
                    holder = (BookListViewHolder)view.getTag();
                }
                CommentEntity item = (CommentEntity)this.items.get(pos);
                if(holder != null && item != null) {
                    // A comment counts as a reply when commentReplyid is non-empty. The reply-name
                    // view is then shown and filled through CommonUtils.appendAndShow from an "@"
                    // prefix and commentReplyname. Otherwise it is hidden so a recycled row does
                    // not keep an earlier reply's name.
                    if(TextUtils.isEmpty(item.commentReplyid)) {
                        if(holder.replyNameText.getVisibility() == View.VISIBLE) {
                            holder.replyNameText.setVisibility(View.GONE);
                        }

                        holder.userNameText.setText(item.commentUsername);
                    }
                    else {
                        if(holder.replyNameText.getVisibility() == View.GONE) {
                            holder.replyNameText.setVisibility(View.VISIBLE);
                        }

                        holder.userNameText.setText(item.commentUsername);
                        CommonUtils.appendAndShow(new StringBuilder("@"), item.commentReplyname, holder.replyNameText);
                    }

                    holder.timeText.setText(item.commentTime);
                    holder.contentText.setText(item.commentContent);
                    // The control is shown only on comments written by the viewer. Both ids are
                    // trimmed first, so "42 " and "42" match, and both must be non-null here.
                    if(this.userId.trim().equals(item.commentUserid.trim())) {
                        holder.praiseNumText.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.praiseNumText.setVisibility(View.GONE);
                    }

                    this.imageLoader.displayImage(DisplayUtils.getImageUrl(item.commentUserimage), holder.userPicView, null);
                    // New listeners are created on every bind so they carry the current item:
                    // action 0 goes on the avatar and action 1 on the praise view.
                    holder.userPicView.setOnClickListener((View.OnClickListener)new CommentActionListener(this, item, 0));
                    holder.praiseNumText.setOnClickListener((View.OnClickListener)new CommentActionListener(this, item, 1));
                }

                // Stores the position under a separate tag key, so it does not overwrite the
                // holder stored with setTag(Object).
                view.setTag(R.string.select_commection, Integer.valueOf(pos));
                return view;
            }
            case 0: {
                ActionItemHolder actionItemHolder;
                View v;
                if(view == null) {
                    actionItemHolder = new ActionItemHolder();
                    v = LayoutInflater.from(this.context).inflate(R.layout.action_item_layout, null);
                    actionItemHolder.operateText = (TextView)v.findViewById(R.id.action_item_operate_text);
                    actionItemHolder.replyText = (TextView)v.findViewById(R.id.action_item_reply_text);
                    actionItemHolder.contentText = (TextView)v.findViewById(R.id.action_item_content_text);
                    actionItemHolder.avatarView = (CircleImageView)v.findViewById(R.id.action_item_img);
                    actionItemHolder.pointView = (ImageView)v.findViewById(R.id.action_item_point);
                    actionItemHolder.nameText = (TextView)v.findViewById(R.id.action_item_name_text);
                    actionItemHolder.authorText = (TextView)v.findViewById(R.id.action_book_autor_name);
                    actionItemHolder.bookImageView = (ImageView)v.findViewById(R.id.action_book_img);
                    actionItemHolder.pdfView = (ImageView)v.findViewById(R.id.type_pdf);
                    actionItemHolder.bookNameText = (TextView)v.findViewById(R.id.action_book_name);
                    actionItemHolder.noteSourceText = (TextView)v.findViewById(R.id.action_note_source);
                    actionItemHolder.summSourceText = (TextView)v.findViewById(R.id.action_notesumm_source);
                    actionItemHolder.summLayout = v.findViewById(R.id.action_notesumm_content_layout);
                    actionItemHolder.noteLayout = v.findViewById(R.id.action_note_content_layout);
                    actionItemHolder.bookLayout = v.findViewById(R.id.action_book_layout);
                    actionItemHolder.timeText = (TextView)v.findViewById(R.id.action_item_time_text);
                    actionItemHolder.actionText = (TextView)v.findViewById(R.id.action_item_action_text);
                    actionItemHolder.picLayout = v.findViewById(R.id.note_pic_layout);
                    actionItemHolder.picImageView = (ImageView)v.findViewById(R.id.note_pic_img);
                    ImageView imageView = (ImageView)v.findViewById(R.id.note_pic_img_gif);
                    actionItemHolder.audioLayout = v.findViewById(R.id.note_audio_layout);
                    actionItemHolder.audioBubble = (AudioPlayBubble)v.findViewById(R.id.spack_view);
                    actionItemHolder.txtLayout = v.findViewById(R.id.note_txt_layout);
                    actionItemHolder.textTxtView = (TextView)v.findViewById(R.id.note_text_txt);
                    v.setTag(actionItemHolder);
                }
                else {
                    actionItemHolder = (ActionItemHolder)view.getTag();
                    v = view;
                }

                // Recycled rows keep the previous item's visibility. The optional sections are
                // hidden here and reopened below only as this item needs.
                actionItemHolder.summLayout.setVisibility(View.GONE);
                actionItemHolder.noteLayout.setVisibility(View.GONE);
                actionItemHolder.bookLayout.setVisibility(View.GONE);
                actionItemHolder.picLayout.setVisibility(View.GONE);
                actionItemHolder.audioLayout.setVisibility(View.GONE);
                ActionUpdateEntity actionUpdateEntity = (ActionUpdateEntity)this.items.get(pos);
                actionItemHolder.replyText.setVisibility(View.GONE);
                actionItemHolder.contentText.setVisibility(View.GONE);
                actionItemHolder.operateText.setVisibility(View.GONE);
                // like, favourite and forward show a fixed verb in operateText. comment and reply
                // show a label in replyText plus the action content. Any other action string
                // leaves all three hidden. getAction() must not be null.
                if(actionUpdateEntity.getAction().equals("like")) {
                    actionItemHolder.operateText.setVisibility(View.VISIBLE);
                    actionItemHolder.operateText.setText(this.context.getString(R.string.action_liked));
                }
                else if(actionUpdateEntity.getAction().equals("favourite")) {
                    actionItemHolder.operateText.setVisibility(View.VISIBLE);
                    actionItemHolder.operateText.setText(this.context.getString(R.string.action_favourited));
                }
                else if(actionUpdateEntity.getAction().equals("forward")) {
                    actionItemHolder.operateText.setVisibility(View.VISIBLE);
                    actionItemHolder.operateText.setText(this.context.getString(R.string.action_share));
                }
                else if(actionUpdateEntity.getAction().equals("comment")) {
                    actionItemHolder.replyText.setText(this.context.getString(R.string.action_comment));
                    actionItemHolder.replyText.setVisibility(View.VISIBLE);
                    actionItemHolder.contentText.setVisibility(View.VISIBLE);
                    actionItemHolder.contentText.setText(actionUpdateEntity.getActionContent());
                }
                else if(actionUpdateEntity.getAction().equals("reply")) {
                    actionItemHolder.replyText.setText(this.context.getString(R.string.action_reply));
                    actionItemHolder.replyText.setVisibility(View.VISIBLE);
                    actionItemHolder.contentText.setVisibility(View.VISIBLE);
                    actionItemHolder.contentText.setText(actionUpdateEntity.getActionContent());
                }

                actionItemHolder.nameText.setText(actionUpdateEntity.getActorName());
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(actionUpdateEntity.getActorLogoPath()), actionItemHolder.avatarView, null);
                // Avatar taps go to an ItemClickListener built with action 0 and this item.
                actionItemHolder.avatarView.setOnClickListener((View.OnClickListener)new ItemClickListener(0, this, actionUpdateEntity));
                // An empty forward type is rendered as a plain note, the same way as the note and
                // forward cases below. goods is matched on either forward or source type, but the
                // source type is only checked once the forward type is non-empty.
                if(StringUtils2.isEmpty(actionUpdateEntity.getForwardType())) {
                    actionItemHolder.noteLayout.setVisibility(View.VISIBLE);
                    actionItemHolder.noteSourceText.setText(actionUpdateEntity.getSourceContent());
                    actionItemHolder.actionText.setVisibility(View.GONE);
                    // noteType picks one of the text, picture or voice panels and must be
                    // non-null. An unrecognised type leaves the picture and audio panels hidden by
                    // the reset above.
                    if(actionUpdateEntity.getNoteType().equals("text")) {
                        actionItemHolder.actionText.setVisibility(View.GONE);
                        actionItemHolder.txtLayout.setVisibility(View.VISIBLE);
                        actionItemHolder.picLayout.setVisibility(View.GONE);
                        actionItemHolder.audioLayout.setVisibility(View.GONE);
                        actionItemHolder.textTxtView.setText(actionUpdateEntity.getMediaContent());
                    }
                    else if(actionUpdateEntity.getNoteType().equals("image")) {
                        actionItemHolder.picLayout.setVisibility(View.VISIBLE);
                        actionItemHolder.txtLayout.setVisibility(View.GONE);
                        actionItemHolder.audioLayout.setVisibility(View.GONE);
                        ((BitmapLoaderBase) this.host).displayImage(DisplayUtils.getImageUrl(actionUpdateEntity.getMediaContent()), actionItemHolder.picImageView, null);
                    }
                    else if(actionUpdateEntity.getNoteType().equals("voice")) {
                        actionItemHolder.audioLayout.setVisibility(View.VISIBLE);
                        actionItemHolder.txtLayout.setVisibility(View.GONE);
                        actionItemHolder.picLayout.setVisibility(View.GONE);
                        // Duration and suffix are joined as strings, e.g. duration 12 with suffix
                        // S gives "12S". The bubble is made non-clickable, so here it only
                        // displays the length.
                        actionItemHolder.audioBubble.setTime(actionUpdateEntity.getMediaDuration() + this.userId);
                        actionItemHolder.audioBubble.setClickable(false);
                    }
                }
                else if("goods".equals(actionUpdateEntity.getForwardType())||"goods".equals(actionUpdateEntity.getSourceType())) {
                    actionItemHolder.bookNameText.setText(actionUpdateEntity.getBookName());
                    actionItemHolder.authorText.setText(actionUpdateEntity.getBookAuthor());
                    // Forward text is shown only when non-empty. It is hidden explicitly
                    // otherwise, because a recycled row may have shown one.
                    if(!StringUtils2.isEmpty(actionUpdateEntity.getForwardText())) {
                        actionItemHolder.actionText.setVisibility(View.VISIBLE);
                        actionItemHolder.actionText.setText(actionUpdateEntity.getForwardText());
                    }
                    else  {
                        actionItemHolder.actionText.setVisibility(View.GONE);
                    }

                    ((BitmapLoaderBase) this.host).displayImage(DisplayUtils.getImageUrl(actionUpdateEntity.getBookCoverPath()), actionItemHolder.bookImageView, null);
                    // Only pdf books show the pdf badge; every other book type hides it.
                    if(!"pdf".equals(actionUpdateEntity.getBookType())) {
                        actionItemHolder.pdfView.setVisibility(View.GONE);
                    }
                    else if("pdf".equals(actionUpdateEntity.getBookType())) {
                        actionItemHolder.pdfView.setVisibility(View.VISIBLE);
                    }

                    actionItemHolder.bookLayout.setVisibility(View.VISIBLE);
                }
                else if("abstract".equals(actionUpdateEntity.getForwardType())) {
                    actionItemHolder.summLayout.setVisibility(View.VISIBLE);
                    actionItemHolder.summSourceText.setText(actionUpdateEntity.getSourceContent());
                    if(!StringUtils2.isEmpty(actionUpdateEntity.getForwardText())) {
                        actionItemHolder.actionText.setVisibility(View.VISIBLE);
                        actionItemHolder.actionText.setText(actionUpdateEntity.getForwardText());
                    }
                    else  {
                        actionItemHolder.actionText.setVisibility(View.GONE);
                    }
                }
                else if(((actionUpdateEntity.getForwardType().equals("note")) || (actionUpdateEntity.getForwardType().equals("forward")))) {
                    actionItemHolder.noteLayout.setVisibility(View.VISIBLE);
                    actionItemHolder.noteSourceText.setText(actionUpdateEntity.getSourceContent());
                    actionItemHolder.actionText.setVisibility(View.GONE);
                    if(actionUpdateEntity.getNoteType().equals("text")) {
                        actionItemHolder.actionText.setVisibility(View.GONE);
                        actionItemHolder.txtLayout.setVisibility(View.VISIBLE);
                        actionItemHolder.picLayout.setVisibility(View.GONE);
                        actionItemHolder.audioLayout.setVisibility(View.GONE);
                        actionItemHolder.textTxtView.setText(actionUpdateEntity.getMediaContent());
                    }
                    else if(actionUpdateEntity.getNoteType().equals("image")) {
                        actionItemHolder.picLayout.setVisibility(View.VISIBLE);
                        actionItemHolder.txtLayout.setVisibility(View.GONE);
                        actionItemHolder.audioLayout.setVisibility(View.GONE);
                        ((BitmapLoaderBase) this.host).displayImage(DisplayUtils.getImageUrl(actionUpdateEntity.getMediaContent()), actionItemHolder.picImageView, null);
                    }
                    else if(actionUpdateEntity.getNoteType().equals("voice")) {
                        actionItemHolder.audioLayout.setVisibility(View.VISIBLE);
                        actionItemHolder.txtLayout.setVisibility(View.GONE);
                        actionItemHolder.picLayout.setVisibility(View.GONE);
                        actionItemHolder.audioBubble.setTime(actionUpdateEntity.getMediaDuration() + this.userId);
                        actionItemHolder.audioBubble.setClickable(false);
                    }
                }

                // Only an unread value of exactly 0 hides the dot; any other number, negative
                // included, shows it.
                if(actionUpdateEntity.getUnread() == 0) {
                    actionItemHolder.pointView.setVisibility(View.GONE);
                }
                else  {
                    actionItemHolder.pointView.setVisibility(View.VISIBLE);
                }

                // The notify time is turned into display text by StringUtils2.formatTime, using
                // the adapter's context.
                actionItemHolder.timeText.setText(StringUtils2.formatTime(this.context, actionUpdateEntity.getNotifyTime()));
                return v;
            }
        }
    }
}
