/*
 * Builds one ViewPager page per note in items, choosing the layout and loader by the note's
 * note_type string. Image, audio, type-7 and text-file notes first look up a download record by
 * userId and media path through downloadHelper. A record with state "2" and a non-empty save path
 * makes the page use the local file. Most pages then pass through bindPriceLayout, which shows a
 * price panel whose button calls back into onClick. onClick launches a fixed companion package or
 * opens a download page. destroyItem stops media playback before removing a page, and
 * getItemPosition forces every page to be rebuilt on each data change.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.mcs.library.TiffImage;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.service.RetrofitSevice;
import com.lorvolin.mprepubreader.widgets.nomal.AudioTempWidget;
import com.lorvolin.mprepubreader.widgets.nomal.TxtFileWidget;

import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import http.RetrofitClient;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import app.download2.SecureFileCache;
import viewutil.DisplayUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;

/**
 * 笔记的PagerAdapter
 */
public final class NotesPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Used for inflation, resources, Glide requests and starting activities in onClick.
     */
    public Context context;
    /**
     * One page per element; each element is cast to NotesEntity, and the list must not be null
     * because getCount reads its size.
     */
    public List items;
    public Handler handler;
    /**
     * Loader for video cover images, requested at 800 by 800 with a loading placeholder.
     */
    private ImageLoader coverOptions;
    /**
     * Download-record DAO obtained in the constructor; every lookup is skipped while it is null.
     */
    DownloadStatusDao downloadHelper;

    /**
     * Loader set up for 40dp square author avatars with a default people image.
     */
    private ImageLoader avatarOptions;

    /**
     * viewMode and source are only stored here; userId becomes the prefix for every
     * download-record lookup.
     */
    public NotesPagerAdapter(Context context, List items, Handler handler, String source, String userId, int viewMode) {
        this.context = context;
        this.items = items;
        this.handler = handler;

        coverOptions = new ImageLoader(this.context, 0, 0);
        coverOptions.setImageSize(800, 800);
        coverOptions.setDefaultImage(R.drawable.loading_default_img);
        //头像选项
        avatarOptions = new ImageLoader(this.context, 0, 0);
        // Converts 40dp to pixels for the screen density, so the avatar request matches its
        // displayed size.
        int avatarSize = DisplayUtils.dip2px(this.context, 40);
        avatarOptions.setImageSize(avatarSize, avatarSize);
        avatarOptions.setDefaultImage(R.drawable.default_people_img);
        this.userId = userId;
        this.source = source;
        this.viewMode = viewMode;
        if( dataManager == null ) {
            dataManager = DatabaseManager.getInstance();
        }
        /*
     下载图书文件帮助类.
      */
        if (downloadHelper == null) {

            downloadHelper = dataManager.getSettingsDao();
        }

    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Stops playback before removal when the page object itself is a VideoView or
        // AudioTempWidget; the instanceof checks already reject null.
        if ( object != null && object instanceof VideoView ) {
            ( (VideoView) object ).stopPlayback();
        }
        if ( object instanceof AudioTempWidget ) {
            ( (AudioTempWidget) object ).stopPlay();
        }
        // The object is the view that instantiateItem returned and added to this same container.
        container.removeView((View) object);
    }

    /**
     * @return 得到item的数量
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
        // so changes to notes always show.
        return POSITION_NONE;
    }


    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        final View view;
        NotesEntity noteEntity = (NotesEntity) items.get(position);
        // A null note_type throws NullPointerException at this switch; any unlisted value falls to
        // the unsupported-content page.
        switch (noteEntity.note_type) {
            case "1"://文本
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_text, null);
                RelativeLayout paylayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                ( (TextView) view.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);

                //打赏信息相关
                View rewardLayout = view.findViewById(R.id.reward_layout);
                rewardLayout.setVisibility(View.GONE);
            TextView contentText = (TextView) view.findViewById(R.id.content_text);
                // Scrolling movement lets long note text scroll within the page.
                contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentText.setText(noteEntity.note_text_content);
                // Tag is "position:" plus the index, for example "position:3" for the fourth page.
                view.setTag("position:" + String.valueOf(position));
                bindPriceLayout(paylayout, noteEntity);
                container.addView(view);
                return view;
            case "3"://音频
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_audio, null);
                RelativeLayout audioPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                AudioTempWidget audioWidget = ( (AudioTempWidget) view.findViewById(R.id.audio_widget) );
                ( (TextView) view.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);

                //打赏信息相关
                View tipLayout = view.findViewById(R.id.reward_layout);
                tipLayout.setVisibility(View.GONE);

                String voiceUrl;
                // downloadFile is a field shared by all pages, and each lookup here overwrites it.
                if( downloadHelper != null ) {
                    downloadFile = downloadHelper.findByPrefixAndUrl(userId, noteEntity.note_media_path);
                }

                // The local copy is used only when the state is "2" and the save path is
                // non-empty; the remote Uri is still passed alongside the file path.
                if( downloadFile != null && !TextUtils.isEmpty(downloadFile.fileSavePath) && "2".equals(downloadFile.fileDownLoadState) ) {
                    voiceUrl = downloadFile.fileSavePath;
                    audioWidget.setFilePath(voiceUrl);
                    audioWidget.setUri(Uri.parse(noteEntity.note_media_path));
                    // Scales note_media_length by 1000, for example "90" gives 90000; a null or
                    // non-numeric length throws NumberFormatException.
                    long duration = Long.valueOf(noteEntity.note_media_length) * 1000;
                    audioWidget.setDurationTime(duration);
                } else {
                    voiceUrl = noteEntity.note_media_path;
                    // With no local copy and an empty media path, the widget gets no source and no
                    // duration.
                    if( !TextUtils.isEmpty(voiceUrl) ) {
                        audioWidget.setUri(Uri.parse(voiceUrl));
                        long duration = Long.valueOf(noteEntity.note_media_length) * 1000;
                        audioWidget.setDurationTime(duration);
                    }
                }
                view.setTag("position:" + String.valueOf(position));
                bindPriceLayout(audioPayLayout, noteEntity);
                // Audio, video and image pages are added with an explicit MATCH_PARENT size; the
                // other types use addView without a size.
                container.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                return view;
            case "4"://视频

                // Only an empty path or one ending in .m3u8 or .mp4 gets the video page; the check
                // is case-sensitive, so ".MP4" falls to the not-supported text page.
                if( TextUtils.isEmpty(noteEntity.note_media_path) || noteEntity.note_media_path.endsWith(".m3u8") || noteEntity.note_media_path.endsWith(".mp4")) {
                    View videoResult = LayoutInflater.from(context).inflate(R.layout.show_isli_video, null);
                    RelativeLayout videoResultPayLayout = ( (RelativeLayout) videoResult.findViewById(R.id.no_free) );
                    ( (TextView) videoResult.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);
                    //打赏信息相关
                    View tpTipLayout = videoResult.findViewById(R.id.reward_layout);
                    tpTipLayout.setVisibility(View.GONE);
                    // Video pages hide pay_layout as well as the reward layout.
                    videoResult.findViewById(R.id.pay_layout).setVisibility(View.GONE);
                    final ImageView videoImg = (ImageView) videoResult.findViewById(R.id.video_img);
                    final View playImg = videoResult.findViewById(R.id.video_play_img);
                    final TextView maxLengthTv = (TextView) videoResult.findViewById(R.id.video_length_text);
                    final ImageView payImg = (ImageView) videoResult.findViewById(R.id.pay_img);

                    // The cover value is passed through DisplayUtils.getImageUrl before loading.
                    coverOptions.displayImage(DisplayUtils.getImageUrl(noteEntity.note_media_cover), videoImg, null);
                    // Playback is left to the NoteClickListener on the play button, created with
                    // code 3.
                    playImg.setOnClickListener(new NoteClickListener(this, noteEntity, 3));

                    videoResult.setTag("position:" + String.valueOf(position));
                    bindPriceLayout(videoResultPayLayout, noteEntity);
                    container.addView(videoResult, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    return videoResult;
                } else {
                    view =  LayoutInflater.from(context).inflate(R.layout.show_isli_text, null);
                    RelativeLayout textPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                    // Unsupported video formats hide the price panel and skip bindPriceLayout.
                    textPayLayout.setVisibility(View.GONE);
                    ( (TextView) view.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);

                    //打赏信息相关
                    rewardLayout = view.findViewById(R.id.reward_layout);
                    rewardLayout.setVisibility(View.GONE);
                    contentText = (TextView) view.findViewById(R.id.content_text);
                    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    contentText.setText(R.string.not_support_target);
                    view.setTag("position:" + String.valueOf(position));
                    container.addView(view);
                    return view;
                }
            case "2"://图片
                view = LayoutInflater.from(context).inflate(R.layout.show_img_isli, null);
                RelativeLayout imgPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                ( (TextView) view.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);
                final ImageView iconImage = (ImageView) view.findViewById(R.id.isli_img);
                if( downloadHelper != null ) {
                    downloadFile = downloadHelper.findByPrefixAndUrl(userId, noteEntity.note_media_path);
                }

                if( downloadFile != null && !TextUtils.isEmpty(downloadFile.fileSavePath) && "2".equals(downloadFile.fileDownLoadState) ) {
                    // Overwrites the note's own media path with the local file, so the click
                    // listener, the format checks below and any later rebuild of this page all use
                    // it.
                    noteEntity.note_media_path = downloadFile.fileSavePath;
                }
                iconImage.setOnClickListener(new NoteClickListener(this, noteEntity, 2));
                // The GIF test only matches ".gif" or ".GIF" anywhere in the path; mixed case such
                // as ".Gif" takes the still-image route.
                if (!noteEntity.note_media_path.contains(".gif") && !noteEntity.note_media_path.contains(".GIF")) {
                    // The TIFF test is case-insensitive and needs the path to end with .tiff or
                    // .tif.
                    if (noteEntity.note_media_path.toLowerCase().endsWith(".tiff") || noteEntity.note_media_path.toLowerCase().endsWith(".tif")) {
                        //处理tiff的代码
                        if (noteEntity.note_media_path.startsWith("http://") || noteEntity.note_media_path.startsWith("https://")) {
                            // Remote TIFFs are fetched as a stream through Retrofit;
                            // ImageLoadCallback receives the response, and the default background
                            // shows until then.
                            Call responseBodyCall = RetrofitClient.getInstance().getRetrofit().create(RetrofitSevice.class).
                                    getTiffImageStream(noteEntity.note_media_path);
                            iconImage.setImageResource(R.drawable.default_icon_bg);
                            ImageLoadCallback task = new ImageLoadCallback(iconImage);
                            responseBodyCall.enqueue(task);
                        } else {
                            // Local TIFFs are read through SecureFileCache and decoded
                            // synchronously on the calling thread before the page is added.
                            byte[] bytes = SecureFileCache.getInstance().readDecodedBytes(noteEntity.note_media_path);
                            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                            TiffImage tiff = new TiffImage();
                            Bitmap bitmap = tiff.decode(in);
                            // Releases the decoder once the bitmap exists; the bitmap itself stays
                            // with the view.
                            tiff.release();
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            iconImage.setImageBitmap(bitmap);
                        }
                    } else {
                        // Other still images go through Glide, with the loading drawable as both
                        // placeholder and error image.
                        DrawableRequestBuilder imageRequest = Glide.with(this.context)
                                .load(noteEntity.note_media_path);
                        imageRequest.placeholder(R.drawable.ic_photo_loading);
                        imageRequest.error(R.drawable.ic_photo_loading);
                        imageRequest.into(iconImage);
                    }
                } else {
                    GifRequestBuilder gifRequest = Glide.with(this.context)
                            .load(noteEntity.note_media_path)
                            .asGif();
                    gifRequest.placeholder(R.drawable.ic_photo_loading);
                    gifRequest.error(R.drawable.ic_photo_loading);
                    // dontAnimate turns off Glide's transition when the GIF first appears.
                    gifRequest.dontAnimate();
                    gifRequest.into(iconImage);
                }
                view.setTag("position:" + String.valueOf(position));
                bindPriceLayout(imgPayLayout, noteEntity);
                container.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                return view;
            case "5"://html
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_html, null);
                RelativeLayout htmlPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                TextView htmlAuthor = ( (TextView) view.findViewById(R.id.author_text) );
                TextView htmlOpen = ( (TextView) view.findViewById(R.id.open) );
                htmlAuthor.setText(noteEntity.user_nick_name);
                // HTML notes open through a NoteClickListener created with code 0.
                htmlOpen.setOnClickListener(new NoteClickListener(this, noteEntity, 0));
                bindPriceLayout(htmlPayLayout, noteEntity);
                container.addView(view);
                return view;
            case "7":
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_html, null);
                RelativeLayout htmlApPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                TextView authorText = ( (TextView) view.findViewById(R.id.author_text) );
                TextView open = ( (TextView) view.findViewById(R.id.open) );
                ImageView icon = ( (ImageView) view.findViewById(com.mcs.library.R.id.icon) );
                icon.setImageResource(R.drawable.isli_obj_type_icon);
                authorText.setText(noteEntity.user_nick_name);
                if( downloadHelper != null ) {
                    downloadFile = downloadHelper.findByPrefixAndUrl(userId, noteEntity.note_media_path);
                }

                if( downloadFile != null && !TextUtils.isEmpty(downloadFile.fileSavePath) && "2".equals(downloadFile.fileDownLoadState) ) {
                    // As with images, the note's path is replaced by the local file before the
                    // listener below captures the note.
                    noteEntity.note_media_path = downloadFile.fileSavePath;
                }
                open.setOnClickListener(new NoteClickListener(this, noteEntity, 1));
                bindPriceLayout(htmlApPayLayout, noteEntity);
                container.addView(view);
                return view;
            case "8"://文本文件
                view = LayoutInflater.from(context).inflate(R.layout.show_txt_file_isli_layout, null);
                RelativeLayout txtPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                ( (TextView) view.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);
                //打赏信息相关
                View txtRewardLayout = view.findViewById(R.id.reward_layout);
                txtRewardLayout.setVisibility(View.GONE);
            TxtFileWidget txtContentText = (TxtFileWidget) view.findViewById(R.id.content_text);
                txtContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                if( downloadHelper != null ) {
                    downloadFile = downloadHelper.findByPrefixAndUrl(userId, noteEntity.note_media_path);
                }

                if( downloadFile != null && !TextUtils.isEmpty(downloadFile.fileSavePath) && "2".equals(downloadFile.fileDownLoadState) ) {
                    // When downloaded, text is loaded from the saved path found in the record.
                    txtContentText.loadText(downloadFile.fileSavePath);
                } else {
                    // Without a finished download, the widget loads from the note's media path as
                    // given.
                    txtContentText.loadText(noteEntity.note_media_path);
                }
                view.setTag("position:" + String.valueOf(position));
                bindPriceLayout(txtPayLayout, noteEntity);
                container.addView(view);
                return view;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_text, null);
                RelativeLayout defaultPayLayout = ( (RelativeLayout) view.findViewById(R.id.no_free) );
                // Unknown types hide the price panel and never call bindPriceLayout.
                defaultPayLayout.setVisibility(View.GONE);
                ( (TextView) view.findViewById(R.id.author_text) ).setText(noteEntity.user_nick_name);

                //打赏信息相关
                View defaultRewardLayout = view.findViewById(R.id.reward_layout);
                defaultRewardLayout.setVisibility(View.GONE);
            TextView defaultContentText = (TextView) view.findViewById(R.id.content_text);
                defaultContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
                defaultContentText.setText(R.string.not_support_target);

                view.setTag("position:" + String.valueOf(position));
                container.addView(view);
                return view;
        }

    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, since instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public void onClick(View view) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Checks whether the fixed companion package is installed; NameNotFoundException
            // leaves packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo("com.lorvolin.chaincode", 0);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null){
            // Installed: starts that package's launch intent.
            Intent intent = packageManager.getLaunchIntentForPackage("com.lorvolin.chaincode");
            context.startActivity(intent);
        }else{
            Uri content_uri_browsers = Uri.parse("http://download.example/");
            // Not installed: opens the download page with ACTION_VIEW, for whatever app handles
            // web URLs.
            Intent intent = new Intent(Intent.ACTION_VIEW,content_uri_browsers);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the record from the most recent download lookup made by any page.
     */
    DownLoadFileEntity downloadFile;
    int viewMode;
    String source;
    /**
     * Prefix paired with the media path to find download records.
     */
    String userId;
    /**
     * Taken from DatabaseManager.getInstance() in the constructor and used only to get
     * downloadHelper.
     */
    DatabaseManager dataManager;

    private void bindPriceLayout(RelativeLayout layout, NotesEntity note) {


        // An empty price counts as 0; a null price throws NullPointerException, and a non-numeric
        // one throws NumberFormatException.
        float price = "".equals(note.price) ? 0 : Float.valueOf(note.price);

        // Only a positive price shows the panel; for example "9.9" shows it, while "0" or "-1"
        // hides it.
        if (!"".equals(note.price) && price > 0) {
            layout.setVisibility(View.VISIBLE);
            ImageView bookIcon = (ImageView) layout.findViewById(R.id.book_icon);
            ImageView bookType = (ImageView) layout.findViewById(R.id.book_type);
            TextView bookName = (TextView) layout.findViewById(R.id.book_name);
            TextView tvBookPrice = (TextView) layout.findViewById(R.id.price);
            // Shows the raw price string, so "9.90" displays as ¥9.90 with no reformatting.
            tvBookPrice.setText("¥" + note.price);
            TextView bottomButton = (TextView) layout.findViewById(R.id.open_btn_bg_btn);
            // The buy button routes to this adapter's onClick.
            bottomButton.setOnClickListener(this);
            // With no book image, the icon keeps whatever the layout sets.
            if (note.bookImage != null) {
                DrawableRequestBuilder bookIconRequest = Glide.with(this.context)
                        .load(note.bookImage);
                bookIconRequest.placeholder(R.drawable.default_book_icon);
                bookIconRequest.error(R.drawable.default_book_icon);
                bookIconRequest.into(bookIcon);
            }
            if (note.book_name != null) {
                bookName.setText("《" + note.book_name + "》"+this.context.getString(R.string.no_free_book));
            }
            String type = note.book_type;
            // Only a book_type exactly equal to "pdf" shows the type image.
            if ("pdf".equals(type)) {
                bookType.setVisibility(View.VISIBLE);
            } else {
                bookType.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the stored source; pages already built are not changed.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
