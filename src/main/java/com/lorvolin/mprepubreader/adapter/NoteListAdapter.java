/*
 * List adapter that draws note rows in one of two layouts, chosen by a mode that is fixed at
 * construction. Mode 0 binds CollectionFormFriend items, showing a book title, source text and a
 * text, image or audio body. Mode 1 binds NotesEntity items, showing source, author, time and an
 * image, audio or text body. The constructor's case 1 sets up the fields that the getView default
 * branch reads, and its default branch sets up those read by getView case 0; inflater, playSuffix
 * and playHelper change meaning between the two. position marks the row whose audio is playing:
 * getView animates only that row's bubble, and resetPlayState sets it to -1.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CollectionFormFriend;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import de.hdodenhof.circleimageview.CircleImageView;

import app.audio.FileUtils;
import app.audio.VoicePlayer;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import media.player.AudioPlayer;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows follow the holder pattern: a new view stores its holder with setTag, and a recycled
 * convertView hands it back, so every bind must reset the visibility of each optional part.
 */
public final class
NoteListAdapter
        extends BaseAdapter {
    /**
     * Avatar loader: square at icon_width, with the default person image as its placeholder.
     */
    private ImageLoader imageLoader;
    /**
     * Media loader: square at icon_content_width, with a loading placeholder.
     */
    private ImageLoader mediaImageLoader;
    /**
     * Holds 0 until it is set, so an audio note at index 0 is drawn with the wave animation until
     * position changes.
     */
    public int position;
    // mode 1: the LayoutInflater; other modes: "0"
    private Object inflater;
    // mode 1: the label appended to audio durations; other modes: "3"
    private String playSuffix;
    // mode 1: an AudioPlayer; other modes: the label appended to audio durations
    private Object playHelper;
    Context context;
    /**
     * Starts as an empty list. The mode-1 branch keeps that list when the caller passes null,
     * while the other branch stores items as given, null included, which getCount case 0 treats as
     * zero rows.
     */
    List items = new ArrayList();
    /**
     * Signed-in user id in mode 1, used by the delete request and by the own-note check in
     * getView; the other branch stores the literal "1".
     */
    String userId;
    /**
     * The VoicePlayer singleton; setting autoPlay on it changes the shared instance, not a copy.
     */
    VoicePlayer audioPlayer;
    ZoomImageEntity zoomImage;
    Activity activity;
    int[] location;
    /**
     * Final, so a single adapter never switches between the two layouts.
     */
    public final int mode;

    /**
     * Builds the delete request body for items[index] from the adapter's userId, the note id and
     * p_version "1". It then passes that body to NoteJsonParser.requestDeleteNote together with a
     * NoteOperationCallback holding the adapter, note and index. A JSONException is only printed,
     * so the request is still sent with whatever keys were put before it. The item at index must
     * be a NotesEntity.
     */
    static void sendNoteOperation(NoteListAdapter adapter, int index) {
        JSONObject params = new JSONObject();
        NotesEntity note = (NotesEntity) adapter.items.get(index);

        try {
            params.put("user_id", adapter.userId);
            params.put("note_id", note.note_id);
            params.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NoteJsonParser.requestDeleteNote(params, new NoteOperationCallback(adapter, note, index, 1));
    }

    public NoteListAdapter(Context context, List items, int mode) {
        int iconWidth;
        this.mode = mode;
        // Mode 1 takes case 1, and every other mode, 0 included, takes default.
        switch (mode) {
            case 1:
                if (items != null) {
                    this.items = items;
                }

                this.context = context;
                this.inflater = LayoutInflater.from(context);
                this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                this.mediaImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                this.imageLoader.setDefaultImage(R.drawable.default_people_img);
                this.mediaImageLoader.setDefaultImage(R.drawable.loading_default_img);
                this.userId = AppPrefs.getInstance().getUserId();
                iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
                int contentWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
                this.playHelper = new AudioPlayer(MPREpubReader.getInstance());
                this.imageLoader.setImageSize(iconWidth, iconWidth);
                this.mediaImageLoader.setImageSize(contentWidth, contentWidth);
                this.audioPlayer = VoicePlayer.getInstance();
                this.audioPlayer.autoPlay = true;
                // playSuffix is null in a new object, so this always loads the play_ss string.
                if (TextUtils.isEmpty(this.playSuffix)) {
                    this.playSuffix = context.getResources().getString(R.string.play_ss);
                }

                // The context must be an Activity, or this cast throws ClassCastException.
                this.activity = (Activity) context;
                this.zoomImage = new ZoomImageEntity();
                this.location = new int[2];
                return;
            default:
                this.userId = "1";
                this.playSuffix = "3";
                this.inflater = "0";
                this.context = context;
                this.items = items;
                this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
                int mediaWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
                this.imageLoader.setImageSize(iconWidth, iconWidth);
                this.imageLoader.setDefaultImage(R.drawable.default_people_img);
                // Unlike mode 1, this media loader is built on the passed context rather than the
                // application instance.
                this.mediaImageLoader = new ImageLoader(this.context, 0, 0);
                this.mediaImageLoader.setImageSize(mediaWidth, mediaWidth);
                this.mediaImageLoader.setDefaultImage(R.drawable.loading_default_img);
                this.audioPlayer = VoicePlayer.getInstance();
                this.audioPlayer.autoPlay = true;
                // playHelper is null here, so the cast succeeds and the play_ss string is always
                // stored.
                if (TextUtils.isEmpty((String) this.playHelper)) {
                    this.playHelper = CommonUtils.getStringResource(R.string.play_ss);
                }

                this.activity = (Activity) context;
                this.zoomImage = new ZoomImageEntity();
                this.location = new int[2];
                return;
        }
    }

    /**
     * Both branches do the same thing. Only while the shared player is playing, position becomes
     * -1 so the next getView draws every bubble stopped, and all playback stops. Nothing redraws
     * here, so the change shows at the next getView pass.
     */
    public final void resetPlayState() {
        switch (this.mode) {
            case 0:
                if (this.audioPlayer.mediaPlayer.isPlaying()) {
                    this.position = -1;
                    this.audioPlayer.stopAll();
                }
                return;
            default:
                if (this.audioPlayer.mediaPlayer.isPlaying()) {
                    this.position = -1;
                    this.audioPlayer.stopAll();
                }
                return;
        }
    }

    @Override
    public final int getCount() {
        // Mode 0 counts a null or empty list as zero rows; the other branch needs a non-null list,
        // which the mode-1 constructor ensures.
        switch (this.mode) {
            case 0:
                return this.items == null || this.items.size() <= 0 ? 0 : this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int index) {
        switch (this.mode) {
            case 0:
                // Mode 0 returns null for a null or empty list whatever the index; otherwise an
                // out-of-range index throws from List.get.
                return this.items == null || this.items.size() <= 0 ? null : this.items.get(index);
            default:
                return this.items.get(index);
        }
    }

    @Override
    public final long getItemId(int index) {
        switch (this.mode) {
            case 0:
                // Ids are just positions, so they don't follow an item when the list changes.
                return (long) index;
            default:
                return (long) index;
        }
    }

    @Override
    public final View getView(final int index, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0: {
                NoteItemHolder5 holder;
                View res;
                if (convertView == null) {
                    // Inflated without a parent, so the root's layout params from the XML are not
                    // applied.
                    res = LayoutInflater.from(this.context).inflate(R.layout.connection_friend_note_item, null);
                    holder = new NoteItemHolder5();
                    holder.avatarView = (ImageView) res.findViewById(R.id.context_user_pic);
                    holder.deleteView = (TextView) res.findViewById(R.id.context_username);
                    holder.timeView = (TextView) res.findViewById(R.id.comment_item_context);
                    holder.nameView = (TextView) res.findViewById(R.id.context_time);
                    TextView praiseCountView = (TextView) res.findViewById(R.id.comment_item_prasenum_txt);
                    holder.contentTextView = (TextView) res.findViewById(R.id.show_msg);
                    holder.audioBubble = (AudioPlayBubble) res.findViewById(R.id.spack_view);
                    holder.imageView = (ImageView) res.findViewById(R.id.image_view);
                    holder.textView = (TextView) res.findViewById(R.id.from_bookname);
                    holder.lineView = res.findViewById(R.id.bookfriend_summ_takeoff_layout);
                    res.setTag(holder);
                } else {
                    res = convertView;
                    holder = (NoteItemHolder5) convertView.getTag();
                }

                CollectionFormFriend collectionFormFriend = (CollectionFormFriend) this.items.get(index);
                // A null item or holder skips all binding and returns the view with the item
                // tagged, so the row keeps whatever the last bind left on it.
                if (holder == null || collectionFormFriend == null) {
                    res.setTag(R.string.note_tag, collectionFormFriend);
                    return res;
                }

                // Wraps bookName between the two escaped bracket characters.
                holder.textView.setText("\u300A" + collectionFormFriend.bookName + "\u300B");
                holder.timeView.setText(collectionFormFriend.note_source_content);
                // A non-empty book_takeoff_flag other than "0" hides the text, audio, image and
                // source views and shows only lineView. In these checks 0 is View.VISIBLE and 8 is
                // View.GONE.
                if (!TextUtils.isEmpty(collectionFormFriend.book_takeoff_flag) && !"0".equals(collectionFormFriend.book_takeoff_flag)) {
                    if (holder.contentTextView.getVisibility() == 0) {
                        holder.contentTextView.setVisibility(8);
                    }

                    if (holder.audioBubble.getVisibility() == 0) {
                        holder.audioBubble.setVisibility(8);
                    }

                    if (holder.imageView.getVisibility() == 0) {
                        holder.imageView.setVisibility(8);
                    }

                    if (holder.timeView.getVisibility() == 0) {
                        holder.timeView.setVisibility(8);
                    }

                    if (holder.lineView.getVisibility() == 8) {
                        holder.lineView.setVisibility(0);
                    }
                } else {
                    if (holder.lineView.getVisibility() == 0) {
                        holder.lineView.setVisibility(8);
                    }

                    if (holder.timeView.getVisibility() == 8) {
                        holder.timeView.setVisibility(0);
                    }

                    // The double negation reduces to content_type being "1" or "3". Only then does
                    // note_type pick the body: "1" for text, "2" for image, "3" for audio. Any
                    // other content type hides all three and puts studyContents in timeView.
                    if (!(!"1".equals(collectionFormFriend.content_type)) || !(!"3".equals(collectionFormFriend.content_type))) {
                        if ("1".equals(collectionFormFriend.note_type)) {
                            holder.contentTextView.setText(collectionFormFriend.note_content);
                            // The sibling views are hidden only when this view was GONE; if it is
                            // already visible, they are left as they are.
                            if (holder.contentTextView.getVisibility() == 8) {
                                holder.contentTextView.setVisibility(0);
                                holder.audioBubble.setVisibility(8);
                                holder.imageView.setVisibility(8);
                            }
                        } else if ("2".equals(collectionFormFriend.note_type)) {
                            if (holder.imageView.getVisibility() == 8) {
                                holder.imageView.setVisibility(0);
                                holder.contentTextView.setVisibility(8);
                                holder.audioBubble.setVisibility(8);
                            }

                            this.mediaImageLoader.displayImage(DisplayUtils.getImageUrl(collectionFormFriend.note_mut_url), holder.imageView, null);
                            holder.imageView.setOnClickListener(new NoteItemClickListener(this, holder, collectionFormFriend, 0));
                        } else if ("3".equals(collectionFormFriend.note_type)) {
                            if (holder.audioBubble.getVisibility() == 8) {
                                holder.audioBubble.setVisibility(0);
                                holder.contentTextView.setVisibility(8);
                                holder.imageView.setVisibility(8);
                            }

                            // Only the row at position animates. The others are drawn stopped,
                            // which also resets a recycled bubble that was animating for another
                            // index.
                            if (this.position != index) {
                                AudioPlayBubble stoppedBubble = holder.audioBubble;
                                VoicePlayer.getInstance().getAnimation();
                                stoppedBubble.showStopped();
                            } else {
                                holder.audioBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
                            }

                            AudioPlayBubble audioPlayBubble = holder.audioBubble;
                            // The bubble listener and the click dispatcher are replaced on every
                            // bind so they carry the current index and holder.
                            audioPlayBubble.listener = new PlaybackCallback(index, 2, this, holder);
                            StringBuilder durationText = new StringBuilder();
                            durationText.append(collectionFormFriend.note_mut_duration);
                            // playHelper is the play_ss string in mode 0, so a duration of "12"
                            // shows as "12" followed by that text.
                            durationText.append((String) this.playHelper);
                            audioPlayBubble.setTime(durationText.toString());
                            holder.audioBubble.mainLayout.setOnClickListener(new ItemClickDispatcher(this, index, holder, collectionFormFriend, 0));
                        } else if ("4".equals(collectionFormFriend.note_type)) {
                            // nothing to show for this note type
                        }
                    } else {
                        if (holder.contentTextView.getVisibility() == 0) {
                            holder.contentTextView.setVisibility(8);
                        }

                        if (holder.audioBubble.getVisibility() == 0) {
                            holder.audioBubble.setVisibility(8);
                        }

                        if (holder.imageView.getVisibility() == 0) {
                            holder.imageView.setVisibility(8);
                        }

                        holder.timeView.setText(collectionFormFriend.studyContents);
                    }
                }

                holder.nameView.setText(collectionFormFriend.userName);
                // An empty userImage sets the default avatar directly, and no load is started.
                if (!TextUtils.isEmpty(collectionFormFriend.userImage)) {
                    this.imageLoader.displayImage(DisplayUtils.getImageUrl(collectionFormFriend.userImage), holder.avatarView, null);
                } else {
                    holder.avatarView.setImageResource(R.drawable.default_people_img);
                }

                holder.deleteView.setText(collectionFormFriend.sendTime);
                // The avatar listener gets only the adapter and 3, so the userId tag is the only
                // per-row data attached to the avatar.
                holder.avatarView.setTag(collectionFormFriend.userId);
                holder.avatarView.setOnClickListener(new ItemClickListener2(this, 3));
                // Also stores the item under the note_tag key, so code holding the row view can
                // get the entity back.
                res.setTag(R.string.note_tag, collectionFormFriend);
                return res;
            }
            default: {
                NoteItemHolder3 holder;
                View res;
                // The item is read before the holder is set up, so every element must be a
                // NotesEntity.
                final NotesEntity obj = (NotesEntity) this.items.get(index);
                if (convertView == null) {
                    // Uses the LayoutInflater held in inflater, which only the mode-1 branch of
                    // the constructor stores.
                    res = ((LayoutInflater) this.inflater).inflate(R.layout.main_note_item, null);
                    holder = new NoteItemHolder3();
                    holder.nameText = (TextView) res.findViewById(R.id.tv_note_source);
                    holder.timeText = (TextView) res.findViewById(R.id.context_username);
                    holder.avatarView = (CircleImageView) res.findViewById(R.id.context_user_pic);
                    holder.contentText = (TextView) res.findViewById(R.id.note_time);
                    holder.countText = (TextView) res.findViewById(R.id.context_item_delete);
                    holder.dividerView = res.findViewById(R.id.note_pic_layout);
                    holder.mediaIcon = (ImageView) res.findViewById(R.id.note_pic_img);
                    holder.typeIcon = (ImageView) res.findViewById(R.id.note_pic_img_gif);
                    holder.playerView = res.findViewById(R.id.note_audio_layout);
                    holder.audioBubble = (AudioPlayBubble) res.findViewById(R.id.spack_view);
                    holder.actionView = res.findViewById(R.id.note_txt_layout);
                    holder.statusText = (TextView) res.findViewById(R.id.note_text_txt);

                    res.setTag(holder);
                } else {
                    res = convertView;
                    holder = (NoteItemHolder3) convertView.getTag();
                }

                // Hides every optional block first and re-shows the one that matches below, so a
                // recycled row never keeps a previous note's body.
                holder.dividerView.setVisibility(8);
                holder.playerView.setVisibility(8);
                holder.actionView.setVisibility(8);
                holder.contentText.setText(obj.update_time);
                // The delete control (countText) is shown only on the signed-in user's own notes,
                // but its listener is attached on every bind.
                if (obj.user_id.equals(this.userId)) {
                    holder.countText.setVisibility(0);
                } else {
                    holder.countText.setVisibility(8);
                }

                holder.countText.setOnClickListener(new ItemClickListener3(this, index, 5));
                holder.nameText.setText(obj.note_source_content);
                holder.timeText.setText(obj.user_nick_name);
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(obj.user_logo_url), holder.avatarView, null);
                holder.avatarView.setOnClickListener(new NoteClickListener3(this, obj, 0));
                if ("2".equals(obj.note_type)) {
                    holder.dividerView.setVisibility(0);
                    this.mediaImageLoader.displayImage(DisplayUtils.getImageUrl(obj.note_media_path), holder.mediaIcon, null);
                    // A GIF is recognised by the "gif" extension: it shows the GIF badge and opens
                    // through NoteClickListener3 kind 1, and any other image uses
                    // NoteItemClickListener kind 1.
                    String extension = FileUtils.getExtension(obj.note_media_path);
                    if ("gif".equals(extension)) {
                        holder.typeIcon.setVisibility(0);
                        holder.mediaIcon.setOnClickListener(new NoteClickListener3(this, obj, 1));
                    } else {
                        holder.typeIcon.setVisibility(8);
                        holder.mediaIcon.setOnClickListener(new NoteItemClickListener(this, holder, obj, 1));
                    }
                } else if ("3".equals(obj.note_type)) {
                    holder.playerView.setVisibility(0);
                    // Same rule as mode 0: only the playing row animates, so a reused bubble is
                    // reset.
                    if (this.position != index) {
                        AudioPlayBubble stoppedBubble = holder.audioBubble;
                        VoicePlayer.getInstance().getAnimation();
                        stoppedBubble.showStopped();
                    } else {
                        holder.audioBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
                    }

                    AudioPlayBubble audioPlayBubble = holder.audioBubble;
                    audioPlayBubble.listener = new AudioPlayCallback(this, index, 0);
                    StringBuilder durationText = new StringBuilder();
                    durationText.append(obj.spackTime);
                    // In mode 1 the suffix comes from playSuffix, loaded from play_ss by the
                    // mode-1 branch.
                    durationText.append(this.playSuffix);
                    audioPlayBubble.setTime(durationText.toString());
                    holder.audioBubble.mainLayout.setOnClickListener(new ItemClickDispatcher(this, index, holder, obj, 1));
                } else {
                    // Any note_type other than "2" or "3", null included, is shown as text.
                    holder.actionView.setVisibility(0);
                    holder.statusText.setText(obj.note_text_content);
                }

                // Tagged under mornote_tag, a different key from the note_tag used in mode 0.
                res.setTag(R.string.mornote_tag, obj);
                return res;
            }
        }
    }
}
