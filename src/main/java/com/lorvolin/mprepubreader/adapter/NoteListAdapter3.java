/*
 * Binds a list of note entities to rows of the all_isli_item layout. Each row shows the author
 * name, the avatar, a time line and one of four content sections chosen by note_type. Rows are
 * recycled through a GridItemHolder stored as the view tag, and every bind attaches fresh click
 * listeners that carry the row position or the note. The constructor sets up three image loaders,
 * an audio player and the play label. prepare() switches the time line from fuzzy_time to
 * update_time, and it must run before rows are drawn for the change to show.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.epubreader.entity.CommonUtils;
import viewutil.DisplayUtils;
import app.settings.AppPrefs;
import app.audio.FileUtils;
import app.audio.VoicePlayer;
import media.player.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

public final class NoteListAdapter3 extends BaseAdapter {
    public String listKey;
    /**
     * When the constructor gets a non-null list, it keeps the caller's list reference itself, so
     * changes the caller makes are seen by getCount and getItem.
     */
    List notes = new ArrayList();
    /**
     * This stays empty until prepare() sets it to ISLI, and nothing here resets it.
     */
    private String displayMode = "";
    Activity activity;
    int sourceType;
    private LayoutInflater inflater;
    private ImageLoader avatarLoader;
    private ImageLoader noteImageLoader;
    private ImageLoader coverLoader;
    private AudioPlayer audioPlayer;
    private String playText;


    public NoteListAdapter3(Activity activity, List objects, String listKey, int sourceType) {
        if (objects != null) {
            notes = objects;
        }
        this.listKey = listKey;
        this.activity = activity;
        this.sourceType = sourceType;
        inflater = LayoutInflater.from(activity);
        // The three loaders keep separate placeholders and target sizes. Avatars use the default
        // person image; note pictures and video covers use the loading image.
        avatarLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        noteImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        coverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        noteImageLoader.setDefaultImage(R.drawable.loading_default_img);
        coverLoader.setDefaultImage(R.drawable.loading_default_img);
        audioPlayer = new AudioPlayer(activity);
        // Avatars are square at the icon_width dimension. Note pictures are square at 150 dp, and
        // video covers use 150 dp and 160 dp.
        int avatarSize = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        int noteImageSize = DisplayUtils.dip2px(this.activity, 150.0F);
        avatarLoader.setImageSize(avatarSize, avatarSize);
        noteImageLoader.setImageSize(noteImageSize, noteImageSize);
        coverLoader.setImageSize(noteImageSize, DisplayUtils.dip2px(activity, 160.0F));
        AppPrefs.getInstance().getClass();
        AppPrefs.getUserId();
        // This turns off auto play on the shared VoicePlayer singleton, which affects every user
        // of that instance, not just this list.
        VoicePlayer.getInstance().autoPlay = false;
        if (TextUtils.isEmpty(playText)) {
            playText = CommonUtils.getStringResource(R.string.play_ss);
        }
    }


    public final AudioPlayer getPlayer() {
        return audioPlayer;
    }

    public final void prepare() {
        displayMode = "ISLI";
    }


    @Override
    public final int getCount() {
        return notes.size();
    }

    @Override
    public final Object getItem(int pos) {
        return notes.get(pos);
    }


    @Override
    public final View getView(int position, View rootView, ViewGroup viewGroup) {
        // Items are cast to NotesEntity, so the list must hold only that type; any other type
        // throws ClassCastException here.
        NoteBaseEntity note = (NotesEntity) notes.get(position);

        GridItemHolder holder;
        // Rows are recycled. A new row inflates the layout and caches its children in a
        // GridItemHolder tag, while a reused row takes that cached holder. Because a reused row
        // keeps its old visibility, all four sections are hidden before one is shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.all_isli_item, null);
            holder = new GridItemHolder();
            holder.iconLeft = (ImageView) rootView.findViewById(R.id.context_user_pic);
            holder.titleText = (TextView) rootView.findViewById(R.id.context_username);
            holder.subtitleText = (TextView) rootView.findViewById(R.id.context_time);
            holder.layoutBottom = (RelativeLayout) rootView.findViewById(R.id.note_pic_layout);
            holder.badgeImage = (ImageView) rootView.findViewById(R.id.note_pic_img);
            holder.checkImage = (ImageView) rootView.findViewById(R.id.note_pic_img_gif);
            holder.layoutExtra = (RelativeLayout) rootView.findViewById(R.id.note_audio_layout);
            holder.layoutOverlay = (RelativeLayout) rootView.findViewById(R.id.note_video_layout);
            holder.iconRight = (TextView) rootView.findViewById(R.id.note_audio_img);
            holder.actionImage = (ImageView) rootView.findViewById(R.id.note_video_img);
            holder.moreImage = (TextView) rootView.findViewById(R.id.note_video_play);
            holder.layoutTop = (RelativeLayout) rootView.findViewById(R.id.note_txt_layout);
            holder.countText = (TextView) rootView.findViewById(R.id.note_text_txt);
            rootView.setTag(holder);
        } else {
            holder = (GridItemHolder) rootView.getTag();
        }

        // 先全部设置为不可见
        holder.layoutBottom.setVisibility(View.GONE);
        holder.layoutExtra.setVisibility(View.GONE);
        holder.layoutOverlay.setVisibility(View.GONE);
        holder.layoutTop.setVisibility(View.GONE);


        CommonUtils.appendAndShow(new StringBuilder(""), note.user_nick_name, holder.titleText);
        avatarLoader.displayImage(DisplayUtils.getImageUrl(note.user_logo_url), holder.iconLeft, null);

        // ISLI模式显示更新时间，否则显示模糊时间
        if (displayMode.equals("ISLI")) {
            CommonUtils.appendAndShow(new StringBuilder(""), note.update_time, holder.subtitleText);
        } else {
            CommonUtils.appendAndShow(new StringBuilder(""), note.fuzzy_time, holder.subtitleText);
        }

        // The content section follows note_type: 2 picture, 3 audio, 4 video, and anything else,
        // including null, text.
        if ("2".equals(note.note_type)) {
            holder.layoutBottom.setVisibility(View.VISIBLE);
            noteImageLoader.displayImage(DisplayUtils.getImageUrl(note.note_media_path), holder.badgeImage, null);
            String suffix = FileUtils.getExtension(note.note_media_path);
            // The extension match is case-sensitive, so only a lowercase gif gets the GIF marker
            // and an ItemClickListener with code 6. Other pictures get IsliOpenListener with the
            // row position and code 0.
            if ("gif".equals(suffix)) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setOnClickListener(new ItemClickListener(6, this, note));
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.badgeImage.setOnClickListener(new IsliOpenListener(this, position, 0));
            }
        } else if ("3".equals(note.note_type)) {
            holder.layoutExtra.setVisibility(View.VISIBLE);
            // Audio, video and text rows pass codes 1, 2 and 3 with the current position. The
            // listener is replaced on every bind, so a recycled view never keeps an old position.
            holder.iconRight.setOnClickListener(new IsliOpenListener(this, position, 1));
        } else if ("4".equals(note.note_type)) {
            holder.layoutOverlay.setVisibility(View.VISIBLE);
            coverLoader.displayImage(DisplayUtils.getImageUrl(note.note_media_cover), holder.actionImage, null);
            holder.moreImage.setOnClickListener(new IsliOpenListener(this, position, 2));
        } else {
            holder.layoutTop.setVisibility(View.VISIBLE);
            holder.countText.setText(note.note_text_content);
            // Note text is capped at 100 lines per row.
            holder.countText.setMaxLines(100);
            holder.layoutTop.setOnClickListener(new IsliOpenListener(this, position, 3));
        }


        return rootView;
    }


    @Override
    public final long getItemId(int pos) {
        // Ids are just positions, so they are not stable when the list changes.
        return pos;
    }

}
