/*
 * Backs a list of NotesEntity notes grouped by version. getView builds or reuses a row, hides its
 * four content areas, then shows only the one that matches note_type and attaches listeners that
 * receive this adapter with the entity or position. Version headers and separators come from
 * comparing versionCode with the neighbouring rows, so the items are expected in version order.
 * deleteNote and moveToTop send JSON requests carrying the stored userId, and playingPosition with
 * audioNoteType decides which audio row shows the playing animation.
 */
package com.lorvolin.mprepubreader.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderIsliActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import app.audio.FileUtils;
import app.audio.VoicePlayer;
import media.player.AudioPlayer;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import app.note.parser.NoteJsonParser;
import http.HttpClient2;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoteListAdapter4 extends BaseAdapter {
    /**
     * Row index that getView compares against each audio row's position to decide whether that row
     * animates.
     */
    public int playingPosition;
    /**
     * Stays an empty list when the constructor gets null, so getCount returns 0 instead of
     * failing.
     */
    List items = new ArrayList<>();
    /**
     * Compared in getView with the row's note_media_path, not with note_type; both must match,
     * together with playingPosition, for the wave animation.
     */
    public String audioNoteType = "3";
    boolean enabled = true;
    ReaderIsliActivity activity;
    private String goodsId;
    private LayoutInflater inflater;
    private ImageLoader avatarLoader;
    private ImageLoader imageLoader;
    private ImageLoader videoLoader;
    /**
     * AudioPlayer built in the constructor and handed out through getPlayer.
     */
    private AudioPlayer mediaCache;
    /**
     * Read once in the constructor; it gates the delete control and is sent with every request.
     */
    String userId;
    /**
     * Appended to each audio note's length text in getView.
     */
    private String audioLengthSuffix;

    public NoteListAdapter4(ReaderIsliActivity activity, ArrayList items, String goodsId) {
        // A null list keeps the empty default list.
        if (items != null) {
            this.items = items;
        }
        this.activity = activity;
        this.goodsId = goodsId;
        inflater = LayoutInflater.from(activity);
        // Three separate loaders, so avatars, content images and video covers each get their own
        // default image and target size.
        avatarLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        videoLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        imageLoader.setDefaultImage(R.drawable.isli_img_type_icon);
        videoLoader.setDefaultImage(R.drawable.isli_video_type_icon);
        mediaCache = new AudioPlayer(this.activity);
        // Avatars load as iconWidth squares and content images as iconContentWidth squares; video
        // covers are iconContentWidth wide and 160dp high.
        int iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        int iconContentWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        avatarLoader.setImageSize(iconWidth, iconWidth);
        imageLoader.setImageSize(iconContentWidth, iconContentWidth);
        videoLoader.setImageSize(iconContentWidth, DisplayUtils.dip2px(this.activity, 160.0F));
        AppPrefs.getInstance().getClass();
        userId = AppPrefs.getUserId();
        // The field has no initializer and is still null here, so this check always passes and the
        // suffix is always loaded from resources.
        if (TextUtils.isEmpty(audioLengthSuffix)) {
            audioLengthSuffix = CommonUtils.getStringResource(R.string.play_ss);
        }
    }

    /**
     * Static helper: position must be a valid index of a NotesEntity in items. The request sends
     * the note's note_id as isli_id, and DeleteNoteCallback gets the adapter and position, so the
     * callback can act on that row.
     */
    static void deleteNote(NoteListAdapter4 adapter, int position) {
        adapter.getClass();
        JSONObject object = new JSONObject();
        NoteBaseEntity entity = (NotesEntity) adapter.items.get(position);
        try {
            object.put("user_id", adapter.userId);
            object.put("isli_id", entity.note_id);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NoteJsonParser.requestDeleteIsli(object, new DeleteNoteCallback(adapter, position, 0));
    }

    public final AudioPlayer getPlayer() {
        return mediaCache;
    }

    @Override
    public final int getCount() {
        List items = this.items;
        // A null list counts as 0 rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just row positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NotesEntity entity = (NotesEntity) items.get(position);
        View rowView;
        NoteViewHolder holder;
        // A new row is inflated and its views are looked up once, with the holder stored as the
        // tag; a recycled row takes its holder back from the tag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.more_isli_item, null);
            holder = new NoteViewHolder();
            holder.moreIcon = (ImageView) rowView.findViewById(R.id.top_img);
            holder.shadow = rowView.findViewById(R.id.version_top_layout);
            holder.dateText = (TextView) rowView.findViewById(R.id.top_text);
            holder.countText = (TextView) rowView.findViewById(R.id.to_top_text);
            holder.durationText = (TextView) rowView.findViewById(R.id.version_name_text);
            holder.actionBar = rowView.findViewById(R.id.isli_line);
            holder.spacer = rowView.findViewById(R.id.isli_bottom_line);
            holder.icon = (ImageView) rowView.findViewById(R.id.context_user_pic);
            holder.nameText = (TextView) rowView.findViewById(R.id.context_username);
            holder.timeText = (TextView) rowView.findViewById(R.id.context_time);
            holder.divider = rowView.findViewById(R.id.context_item_delete);
            holder.mediaLayout = (RelativeLayout) rowView.findViewById(R.id.note_pic_layout);
            holder.mediaImage = (ImageView) rowView.findViewById(R.id.note_pic_img);
            holder.playIcon = (ImageView) rowView.findViewById(R.id.note_pic_img_gif);
            holder.audioLayout = (LinearLayout) rowView.findViewById(R.id.note_audio_layout);
            holder.audioBubble = (AudioPlayBubble) rowView.findViewById(R.id.spack_view);
            holder.bottomLayout = (RelativeLayout) rowView.findViewById(R.id.note_video_layout);
            holder.deleteIcon = (ImageView) rowView.findViewById(R.id.note_video_img);
            holder.contentLayout = (RelativeLayout) rowView.findViewById(R.id.note_txt_layout);
            holder.contentText = (TextView) rowView.findViewById(R.id.note_text_txt);
            rowView.setTag(holder);
        } else {
            holder = (NoteViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // Every content area is hidden first because a recycled row still shows the areas of the
        // note it last displayed.
        holder.mediaLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.bottomLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        CommonUtils.appendAndShow(new StringBuilder(""), entity.user_nick_name, holder.nameText);
        avatarLoader.displayImage(DisplayUtils.getImageUrl(entity.user_logo_url), holder.icon, null);
        holder.icon.setOnClickListener(new NoteActionListener(this, entity, 1));
        // The delete control shows only when the note's user_id equals the current user and
        // can_del_flag is "1"; otherwise it is hidden, so a recycled row does not keep it.
        if (entity.user_id.equals(userId) && "1".equals(entity.can_del_flag)) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setOnClickListener(new ItemClickListener3(this, position, 7));
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        CommonUtils.appendAndShow(new StringBuilder(""), entity.update_time, holder.timeText);
        // note_type picks a single content area; any value not listed, null included, falls
        // through to the text branch.
        if ("2".equals(entity.note_type)) {
            holder.mediaLayout.setVisibility(View.VISIBLE);
            // Paths ending in tif or tiff in any case, such as "scan.TIF", go to the loader
            // unchanged; every other path goes through getImageUrl first.
            if (!entity.note_media_path.toLowerCase().endsWith("tiff")
                    && !entity.note_media_path.toLowerCase().endsWith("tif")) {
                imageLoader.displayImage(DisplayUtils.getImageUrl(entity.note_media_path), holder.mediaImage, null);
            } else {
                imageLoader.displayImage(entity.note_media_path, holder.mediaImage, null);
            }
            // A gif gets the play overlay and NoteActionListener kind 3; every other image hides
            // the overlay and uses kind 4.
            if ("gif".equals(FileUtils.getExtension(entity.note_media_path))) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.mediaImage.setOnClickListener(new NoteActionListener(this, entity, 3));
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.mediaImage.setOnClickListener(new NoteActionListener(this, entity, 4));
            }
        } else if ("5".equals(entity.note_type)) {
            holder.mediaLayout.setVisibility(View.VISIBLE);
            holder.mediaImage.setImageResource(R.drawable.isli_h5_type_icon);
            holder.playIcon.setVisibility(View.GONE);
            holder.mediaImage.setOnClickListener(new NoteActionListener(this, entity, 5));
        } else if ("7".equals(entity.note_type)) {
            holder.mediaLayout.setVisibility(View.VISIBLE);
            holder.mediaImage.setImageResource(R.drawable.isli_obj_type_icon);
            holder.playIcon.setVisibility(View.GONE);
            holder.mediaImage.setOnClickListener(new NoteActionListener(this, entity, 6));
        } else if ("8".equals(entity.note_type)) {
            holder.mediaLayout.setVisibility(View.VISIBLE);
            holder.mediaImage.setImageResource(R.drawable.isli_txt_type_icon);
            holder.playIcon.setVisibility(View.GONE);
            holder.mediaImage.setOnClickListener(new NoteActionListener(this, entity, 7));
        } else if ("3".equals(entity.note_type)) {
            holder.audioLayout.setVisibility(View.VISIBLE);
            // The shared VoicePlayer's autoPlay is set to true every time an audio row is bound.
            VoicePlayer player = VoicePlayer.getInstance();
            player.autoPlay = true;
            // The wave animation runs only for the row at playingPosition whose note_media_path
            // equals audioNoteType; every other audio row is shown stopped.
            if (playingPosition == position && this.audioNoteType.equals(entity.note_media_path)) {
                holder.audioBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
            } else {
                AudioPlayBubble bubble = holder.audioBubble;
                VoicePlayer.getInstance().getAnimation();
                bubble.showStopped();
            }
            AudioPlayBubble bubble = holder.audioBubble;
            // The listeners are rebuilt on every bind so that a recycled bubble refers to its
            // current position and entity.
            bubble.listener = new AudioPlayListener(this, player, position, entity, 0);
            // For example, a note_media_length of "12" is shown as "12" followed by the resource
            // suffix.
            bubble.setTime(entity.note_media_length + this.audioLengthSuffix);
            holder.audioBubble.mainLayout.setOnClickListener(new AudioItemClickListener(this, position, entity, player, holder, 0));
        } else if ("4".equals(entity.note_type)) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            // Video rows load the cover image from note_media_cover, not the media path, into the
            // bottom area.
            videoLoader.displayImage(DisplayUtils.getImageUrl(entity.note_media_cover), holder.deleteIcon, null);
            holder.bottomLayout.setOnClickListener(new NoteActionListener(this, entity, 0));
        } else if ("6".equals(entity.note_type)) {
            holder.mediaLayout.setVisibility(View.VISIBLE);
            holder.mediaImage.setImageResource(R.drawable.isli_zip_icon);
            holder.playIcon.setVisibility(View.GONE);
            holder.mediaImage.setOnClickListener(new NoteClickListener4(this, entity));
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentText.setText(entity.note_text_content);
            // Text notes are capped at 1000 lines, which in practice shows the full text.
            holder.contentText.setMaxLines(1000);
        }
        // Row 0 always shows the version header with its name and hides countText, which only rows
        // after a version change show.
        if (position == 0) {
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.GONE);
            holder.shadow.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.durationText.setText(entity.versionName);
            // The next row is compared to pick a separator: the same versionCode shows actionBar,
            // while a change or the last row shows spacer. With versions A, A, B, row 0 gets
            // actionBar and rows 1 and 2 get spacer.
            int nextPosition = position + 1;
            if (nextPosition < items.size()) {
                if (((NotesEntity) items.get(position)).versionCode.equals(((NotesEntity) items.get(nextPosition)).versionCode)) {
                    holder.actionBar.setVisibility(View.VISIBLE);
                    holder.spacer.setVisibility(View.GONE);
                } else {
                    holder.actionBar.setVisibility(View.GONE);
                    holder.spacer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.actionBar.setVisibility(View.GONE);
                holder.spacer.setVisibility(View.VISIBLE);
            }
        } else {
            // Only rows after the first are set to a white background.
            rowView.setBackgroundColor(Color.WHITE);
            holder.moreIcon.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            int nextPosition = position + 1;
            if (nextPosition < items.size()) {
                if (((NotesEntity) items.get(position)).versionCode.equals(((NotesEntity) items.get(nextPosition)).versionCode)) {
                    holder.actionBar.setVisibility(View.VISIBLE);
                    holder.spacer.setVisibility(View.GONE);
                } else {
                    holder.actionBar.setVisibility(View.GONE);
                    holder.spacer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.actionBar.setVisibility(View.GONE);
                holder.spacer.setVisibility(View.VISIBLE);
            }
            // A version header is only shown where the version changes from the previous row.
            if (((NotesEntity) items.get(position)).versionCode.equals(((NotesEntity) items.get(-1 + position)).versionCode)) {
                holder.shadow.setVisibility(View.GONE);
            } else {
                holder.shadow.setVisibility(View.VISIBLE);
                holder.durationText.setText(entity.versionName);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setOnClickListener(new NoteActionListener(this, entity, 2));
            }
        }
        return rowView;
    }

    /**
     * Asks the server to put the notes of topVersion first for this user and goods.
     * OperationCallback kind 2 receives this adapter and handles the reply.
     */
    public final void moveToTop(String topVersion) {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("p_version", "1");
            object.put("goods_id", goodsId);
            object.put("top_version", topVersion);
            // The post is inside the try, so a JSONException while building the body means no
            // request is sent.
            HttpClient2.post(new OperationCallback(this, 2), AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.isli.totop.order"), object.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
