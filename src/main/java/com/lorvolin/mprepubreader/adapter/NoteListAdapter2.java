/*
 * Shows a list of notes. Each row has author, avatar, time, a delete button, a save-to-my-notes
 * badge and one media area chosen by note type: image, audio, video or text. Views are recycled
 * through a NoteItemHolder stored as the row view's tag, so getView resets every optional area on
 * each bind. The static helpers saveNote, removeFromIsli and deleteNote build JSON requests and
 * pass the result to callback objects built with this adapter and the row position. A mode string
 * switches rows to ISLI behaviour, which hides saving and reply counts and uses a different delete
 * request.
 */
package com.lorvolin.mprepubreader.adapter;

import app.settings.SystemUtils;
import android.app.Activity;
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
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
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
import app.note.parser.NoteJsonParser;
import http.HttpClient2;
import viewutil.DisplayUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoteListAdapter2 extends BaseAdapter {
    /**
     * Current user id, read once in the constructor and compared with each note's user_id to
     * decide delete rights.
     */
    String userId;
    // 当前收藏状态
    HashMap savedStates;
    // 列表数据
    List notes = new ArrayList();
    /**
     * Empty for the normal list; setIsliMode changes it to "ISLI", which getView checks on every
     * bind.
     */
    String mode = "";
    private LayoutInflater inflater;
    // 当前正播放的位置
    public int playingPosition;
    // 当前正播放的音频路径
    public String playingPath = "3";
    Activity activity;

    private ImageLoader imageLoader;
    private ImageLoader avatarLoader;
    private ImageLoader videoCoverLoader;
    /**
     * Text appended to each audio duration in the bubble, loaded from a string resource in the
     * constructor.
     */
    private String playSuffix;
    /**
     * A single player, returned by both getPlayer and getActionHelper.
     */
    private AudioPlayer actionHelper;


    public NoteListAdapter2(Activity context, ArrayList list) {
        // A null list leaves the empty ArrayList in place, so getCount returns 0 instead of
        // failing.
        if (list != null) {
            notes = list;
        }
        activity = context;
        inflater = LayoutInflater.from(context);

        // 初始化加载器
        avatarLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        videoCoverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);

        // 为不同加载器设置默认图片
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        imageLoader.setDefaultImage(R.drawable.loading_default_img);
        videoCoverLoader.setDefaultImage(R.drawable.loading_default_img);

        actionHelper = new AudioPlayer(context);

        // Avatars are square at icon_width and images are square at icon_content_width. Video
        // covers use icon_content_width with a fixed 160dp height.
        int avatarHeightPixel = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);// 头像宽度像素高度
        int iconHeightPixel = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);// ICON宽度像素高度
        // 设置头像和ICON尺寸
        avatarLoader.setImageSize(avatarHeightPixel, avatarHeightPixel);
        imageLoader.setImageSize(iconHeightPixel, iconHeightPixel);
        // 设置视频缩略图统一高度
        videoCoverLoader.setImageSize(iconHeightPixel, DisplayUtils.dip2px(context, 160.0F));

        // Saved states are keyed by row position and start empty.
        userId = AppPrefs.getInstance().getUserId();
        // 收藏状态初始化
        savedStates = new HashMap();
        // playSuffix is still null when the constructor runs, so this branch loads it from
        // resources.
        if (TextUtils.isEmpty(playSuffix)) {
            playSuffix = CommonUtils.getStringResource(R.string.play_ss);
        }
    }

    // 将笔记收藏到我的笔记
    static void saveNote(NoteListAdapter2 adapter, int position, NoteItemHolder holder, NotesEntity entity) {
        NoteOperationCallback callback = new NoteOperationCallback(adapter, position, holder);
        // Body fields are protocol version 1, an empty mp_id, the user id read from AppPrefs
        // rather than adapter.userId, and the note id.
        JSONObject object = new JSONObject();
        try {
            object.put("p_version", "1");
            object.put("mp_id", "");
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("note_id", entity.note_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.add.note"), object.toString(), callback);
    }

    // ISLI 模式下移除笔记
    static void removeFromIsli(NoteListAdapter2 adapter, int position) {
        JSONObject object = new JSONObject();
        // position must be a valid index into notes, and the entry is cast to NotesEntity, so
        // another element type throws ClassCastException.
        NoteBaseEntity entity = (NotesEntity) adapter.notes.get(position);
        try {
            object.put("user_id", adapter.userId);
            // In ISLI mode the note's note_id is sent under the isli_id key.
            object.put("isli_id", entity.note_id);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // DeleteNoteCallback is built with code 1 and the position of the row being removed.
        NoteJsonParser.requestDeleteIsli(object, new DeleteNoteCallback(adapter, position, 1));
    }

    // 删除笔记
    static void deleteNote(NoteListAdapter2 adapter, int position) {
        JSONObject object = new JSONObject();
        NoteBaseEntity entity = (NotesEntity) adapter.notes.get(position);
        try {
            object.put("user_id", adapter.userId);
            object.put("note_id", entity.note_id);
            object.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here NoteOperationCallback gets the entity and the position with code 3, while the save
        // path passes the row holder instead.
        NoteJsonParser.requestDeleteNote(object, new NoteOperationCallback(adapter, entity, position, 3));
    }

    public final AudioPlayer getPlayer() {
        return actionHelper;
    }

    // 无网络时提示并返回 false
    static boolean checkNetwork(NoteListAdapter2 adapter) {
        // The toast is shown here, so a caller only has to stop when this returns false.
        if (!DisplayUtils.isNetworkAvailable(adapter.activity)) {
            ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public final int getCount() {
        return notes.size();
    }

    @Override
    public final Object getItem(int i) {
        return notes.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are the row positions, so they change when rows are inserted or removed.
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Every element is cast to NotesEntity.
        NotesEntity info = (NotesEntity) notes.get(position);
        NoteItemHolder holder;
        // A new row is inflated and its views looked up once; later calls reuse the holder stored
        // in the tag.
        if (view == null) {
            // With a null parent, the layout_ attributes of the row's root view are ignored.
            view = inflater.inflate(R.layout.more_note_item, null);
            holder = new NoteItemHolder();
            holder.authorText = (TextView) view.findViewById(R.id.tv_note_source);
            holder.avatarView = (ImageView) view.findViewById(R.id.context_user_pic);
            holder.titleText = (TextView) view.findViewById(R.id.context_username);
            holder.descriptionText = (TextView) view.findViewById(R.id.context_time);
            holder.rootView = view.findViewById(R.id.context_item_delete);
            holder.badgeIcon = (TextView) view.findViewById(R.id.note_save_img);
            holder.noteLayout = (RelativeLayout) view.findViewById(R.id.note_pic_layout);
            holder.playIcon = (ImageView) view.findViewById(R.id.note_pic_img);
            holder.statusIcon = (ImageView) view.findViewById(R.id.note_pic_img_gif);
            holder.bubbleContainer = (LinearLayout) view.findViewById(R.id.note_audio_layout);
            holder.audioBubble = (AudioPlayBubble) view.findViewById(R.id.spack_view);
            holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.note_video_layout);
            holder.actionIcon = (ImageView) view.findViewById(R.id.note_video_img);
            holder.freeLayout = (RelativeLayout) view.findViewById(R.id.note_txt_layout);
            holder.openText = (TextView) view.findViewById(R.id.note_text_txt);
            holder.priceText = (TextView) view.findViewById(R.id.replay_num);
            holder.coverView = (ImageView) view.findViewById(R.id.reply_num_icon);
            holder.thumbView = (TextView) view.findViewById(R.id.note_share_img);
            view.setTag(holder);
        } else {
            holder = (NoteItemHolder) view.getTag();
        }
        // All four media areas are hidden first because a recycled row may still show the previous
        // note's area. The note_type branch below then makes exactly one visible.
        holder.noteLayout.setVisibility(View.GONE);
        holder.bubbleContainer.setVisibility(View.GONE);
        holder.bottomLayout.setVisibility(View.GONE);
        holder.freeLayout.setVisibility(View.GONE);

        holder.authorText.setText(info.note_source_content);
        holder.authorText.setVisibility(View.VISIBLE);
        // Concatenating with "" turns a null nickname into the text "null" instead of throwing.
        holder.titleText.setText("" + info.user_nick_name);
        // 加载头像
        avatarLoader.displayImage(DisplayUtils.getImageUrl(info.user_logo_url), holder.avatarView, null);

        // NoteClickListener codes used in this method are 3 for the avatar, 4 for the reply count,
        // 0 and 1 for GIF and still images, and 2 for video.
        holder.avatarView.setOnClickListener(new NoteClickListener(this, info, 3));
        // 删除功能
        if (info.user_id.equals(userId) && !mode.equals("ISLI")) {
            // An own note outside ISLI mode is deletable through NoteClickListener2 code 0. In
            // ISLI mode the next branch uses code 1 and also requires can_del_flag "1", and every
            // other row hides the button.
            holder.rootView.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(new NoteClickListener2(this, position, 0));
        }
        // ISLI 模式下自己发布且可删除的笔记，显示删除按钮
        else if (info.user_id.equals(userId) && mode.equals("ISLI") && "1".equals(info.can_del_flag)) {
            holder.rootView.setVisibility(View.VISIBLE);
            holder.rootView.setOnClickListener(new NoteClickListener2(this, position, 1));
        } else {
            holder.rootView.setVisibility(View.GONE);
        }
        // 显示时间和回复次数
        if (!mode.equals("ISLI")) {
            // Normal mode shows fuzzy_time, while ISLI mode shows update_time and never the reply
            // count.
            holder.descriptionText.setText("" + info.fuzzy_time);
            // The reply count is hidden for "0" and for an empty string. For example, "5" shows
            // "5" followed by the replay_num string.
            if (!"0".equals(info.replay_number) && !"".equals(info.replay_number)) {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.coverView.setVisibility(View.VISIBLE);
                holder.priceText.setText(info.replay_number + activity.getString(R.string.replay_num));
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
            }
            holder.priceText.setOnClickListener(new NoteClickListener(this, info, 4));
        }
        else {
            holder.descriptionText.setText("" + info.update_time);
            holder.priceText.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
        }
        // Saving is offered only outside ISLI mode.
        if (!mode.equals("ISLI")) {
            /* 收藏状态变化及处理 */
            holder.thumbView.setOnClickListener(new AdapterClickListener(this, info, position, 3));
            // 若收藏过 则为亮色
            if ("1".equals(info.in_mynote) || (savedStates.get(position) != null && ((Boolean) savedStates.get(position)).booleanValue())) {
                // The badge is lit when in_mynote is "1" or when savedStates holds true for this
                // position; a missing entry counts as not saved.
                holder.badgeIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
            } else {
                holder.badgeIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_no_save_selector, 0, 0);
            }

            holder.badgeIcon.setOnClickListener(new ItemClickDispatcher(this, position, holder, info, 3));

            String noteUserId = info.user_id;
            int state = MPREpubReader.appState;
            // 自己发布的笔记不显示收藏按钮
            if (noteUserId.equals(AppPrefs.getInstance().getUserId())) {
                // Own notes never show the save badge, judged against the id in AppPrefs at bind
                // time.
                holder.badgeIcon.setVisibility(View.GONE);
            } else {
                holder.badgeIcon.setVisibility(View.VISIBLE);
            }

        } else {
            holder.badgeIcon.setVisibility(View.GONE);
            holder.thumbView.setVisibility(View.GONE);
        }
        // Image
        if ("2".equals(info.note_type)) {
            // note_type "2" is an image. A .gif extension shows the GIF marker and uses listener
            // code 0 instead of 1.
            holder.noteLayout.setVisibility(View.VISIBLE);

            imageLoader.displayImage(DisplayUtils.getImageUrl(info.note_media_path), holder.playIcon, null);

            if ("gif".equals(FileUtils.getExtension(info.note_media_path))) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setOnClickListener(new NoteClickListener(this, info, 0));
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                holder.playIcon.setOnClickListener(new NoteClickListener(this, info, 1));
            }

        }
        else if ("3".equals(info.note_type)) {
            // note_type "3" is audio, played through the shared VoicePlayer instance.
            holder.bubbleContainer.setVisibility(View.VISIBLE);

            VoicePlayer player = VoicePlayer.getInstance();

            // autoPlay is set on the shared player each time an audio row is bound.
            player.autoPlay = true;
            // A row animates only if both position and path match, so a recycled row at the same
            // position that now holds another clip shows as stopped.
            if (playingPosition == position && playingPath.equals(info.note_media_path)) {
                holder.audioBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
            } else {
                VoicePlayer.getInstance().getAnimation();
                holder.audioBubble.showStopped();
            }

            // The bubble's listener is replaced on every bind so it refers to this row's position
            // and note.
            holder.audioBubble.listener = new AudioPlayListener(this, player, position, info, 1);

            // The duration text is spackTime followed by playSuffix.
            holder.audioBubble.setTime(info.spackTime + playSuffix);

            holder.audioBubble.mainLayout.setOnClickListener(new AudioItemClickListener(this, position, info, player, holder, 1));

        } else if ("4".equals(info.note_type)) {
            // note_type "4" is video, shown with its cover image; any other type falls through to
            // plain text.
            holder.bottomLayout.setVisibility(View.VISIBLE);
            videoCoverLoader.displayImage(DisplayUtils.getImageUrl(info.note_media_cover), holder.actionIcon, null);
            holder.bottomLayout.setOnClickListener(new NoteClickListener(this, info, 2));
        } else {
            holder.freeLayout.setVisibility(View.VISIBLE);
            holder.openText.setText(info.note_text_content);
            // With 1000 lines the text of a note is in practice never cut short.
            holder.openText.setMaxLines(1000);
        }
        /* 字体颜色及背景颜色等 start */
        RelativeLayout main_layout = (RelativeLayout) view.findViewById(R.id.root_view);

        // Colours and background are set on every bind so that recycled rows always get the same
        // look.
        holder.titleText.setTextColor(Color.parseColor("#333434"));
        holder.descriptionText.setTextColor(Color.parseColor("#a8a8a8"));
        holder.openText.setTextColor(Color.parseColor("#333434"));

        holder.authorText.setTextColor(Color.parseColor("#a8a8a8"));
        holder.authorText.setBackgroundResource(R.drawable.isli_source_bg);

        holder.priceText.setTextColor(Color.parseColor("#b5bcc9"));

        main_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        /* 字体颜色及背景颜色等 end */
        return view;
    }

    public final void setIsliMode() {
        // getView reads mode on each call, so the change appears as rows are bound again.
        mode = "ISLI";
    }

    public final AudioPlayer getActionHelper() {
        return actionHelper;
    }
}
