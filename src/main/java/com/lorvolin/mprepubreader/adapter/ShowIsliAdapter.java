/*
 * Builds one ViewPager page per entry in a list of notes and picks a layout from each note's
 * note_type string: text, image, audio, video, web page, 3D model, text file, or an
 * unsupported-content message. For media notes, instantiateItem first asks the download DAO for a
 * record matching prefixCode and the note's media path, and uses that record's local save path
 * when it has one and state "2". Most pages then pass through bindPriceLayout, which shows a
 * paid-book panel whose button goes to onClick. Taps elsewhere start other activities with extras
 * built from the note and from bookId, prefixCode and filePosition. destroyItem stops any audio
 * playback before a page's view is removed.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mcs.library.TiffImage;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.storage.file.ImageFileUtil;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import com.lorvolin.mprepubreader.network.RetrofitClient;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import viewutil.DisplayUtils;
import app.util.ToastUtils;
import com.lorvolin.mprepubreader.util.file.FileNameUtils;
import com.lorvolin.mprepubreader.activity.MediaPlayerActivity;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.service.RetrofitSevice;
import com.lorvolin.mprepubreader.widgets.nomal.AudioTempWidget;
import com.lorvolin.mprepubreader.widgets.nomal.TxtFileWidget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the click listener for the open button inside every visible price panel, so one
 * instance handles those taps for all pages.
 */
public class ShowIsliAdapter extends PagerAdapter implements View.OnClickListener {
    public Context context;
    public Handler handler;
    public List<NotesEntity> notes;
    private ImageLoader imageLoader;
    /**
     * Holds the result of the most recent DAO lookup only; each media case in instantiateItem
     * overwrites it before reading it, so it carries no per-page state.
     */
    DownLoadFileEntity downLoadFile;
    DatabaseManager databaseHelper;
    /**
     * Set once in the constructor from DatabaseManager and queried with
     * findByPrefixAndUrl(prefixCode, mediaPath) when an image, audio, model or text-file page is
     * built.
     */
    DownloadStatusDao downLoadDao;
    private ImageLoader avatarLoader;
    /**
     * Used both as the key for download lookups and as the prefix_code copied into the entity
     * handed to the video player.
     */
    String prefixCode;
    String bookId;
    /**
     * Copied unchanged into every video download entity; the adapter never reads it for anything
     * else.
     */
    int filePosition;

    /**
     * The video click handler reads bookId when the tap happens, not when the page is built, so a
     * new value also reaches pages already on screen.
     */
    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public int getCount() {
        // The page count follows the list directly, so callers must call notifyDataSetChanged
        // after changing notes or the pager and list fall out of step.
        return notes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, which picks up new notes and fresh download state at the cost of
        // recreating views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The video check only matches when the page object itself is a VideoView;
        // instantiateItem returns the inflated layout root, so the audio widget is looked up in it.
        if (object instanceof VideoView) {
            ((VideoView) object).stopPlayback();
        }
        // Pages without an audio widget return null here, and instanceof is false for null, so
        // only audio pages reach stopPlay.
        View audioWidget = ((View) object).findViewById(R.id.audio_widget);
        if (audioWidget instanceof AudioTempWidget) {
            ((AudioTempWidget) audioWidget).stopPlay();
        }
        // Removing the view here pairs with the addView in each instantiateItem case; the pager
        // requires both sides of this pairing.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // The entity is final because the click listeners created below capture it; some cases
        // also rewrite its note_media_path, and that change stays in the shared list.
        final NotesEntity entity = notes.get(position);
        // The switch compares strings, so a type such as " 1" or a numeric-looking value that is
        // not exactly one of these literals falls to the default unsupported page.
        switch (entity.note_type) {
            case "1":
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_text, null);
                RelativeLayout priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                TextView author_name = (TextView) view.findViewById(R.id.author_text);
                author_name.setText(entity.user_nick_name);
                View rewardLayout = view.findViewById(R.id.reward_layout);
                rewardLayout.setVisibility(View.GONE);
                TextView contentTv = (TextView) view.findViewById(R.id.content_text);
                // ScrollingMovementMethod lets long note text scroll inside the TextView itself
                // instead of being clipped.
                contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentTv.setText(entity.note_text_content);
                // The tag has the form "position:N", for example "position:3" for the fourth note,
                // so other code can find a page by its index.
                view.setTag("position:" + position);
                // The price panel is bound after the content views are filled; it is hidden unless
                // the note's price parses to a value above zero.
                bindPriceLayout(priceLayout, entity);
                container.addView(view);
                break;
            case "3":
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_audio, null);
                priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                AudioTempWidget audio_widget = (AudioTempWidget) view.findViewById(R.id.audio_widget);
                TextView author_audio = (TextView) view.findViewById(R.id.author_text);
                author_audio.setText(entity.user_nick_name);
                View rewardAudioLayout = view.findViewById(R.id.reward_layout);
                rewardAudioLayout.setVisibility(View.GONE);
                // Looks up a saved copy of the audio by prefix code and remote path; without a DAO
                // the branch below decides from whatever downLoadFile already holds.
                if (downLoadDao != null)
                    downLoadFile = downLoadDao.findByPrefixAndUrl(prefixCode, entity.note_media_path);
                // A local copy is used only when the record exists, has a non-empty save path and
                // has download state "2"; any other state plays from the remote URL instead.
                if (downLoadFile != null && !TextUtils.isEmpty(downLoadFile.fileSavePath) && "2".equals(downLoadFile.fileDownLoadState)) {
                    audio_widget.setFilePath(downLoadFile.fileSavePath);
                    audio_widget.setUri(Uri.parse(entity.note_media_path));
                    // note_media_length holds seconds and the widget takes milliseconds, so "90"
                    // becomes 90000. Long.valueOf throws NumberFormatException on a non-numeric
                    // length.
                    audio_widget.setDurationTime(Long.valueOf(entity.note_media_length) * 1000);
                } else {
                    // With no local copy and an empty remote path the widget gets neither a URI
                    // nor a duration and is left unconfigured.
                    String url = entity.note_media_path;
                    if (!TextUtils.isEmpty(url)) {
                        audio_widget.setUri(Uri.parse(url));
                        audio_widget.setDurationTime(Long.valueOf(entity.note_media_length) * 1000);
                    }
                }
                view.setTag("position:" + position);
                bindPriceLayout(priceLayout, entity);
                // The audio, video and image pages are added with explicit MATCH_PARENT sizes,
                // while the text, web, model and text-file pages use addView without size
                // arguments.
                container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                break;
            case "4":
                // Only an empty path or one ending exactly in ".m3u8" or ".mp4" gets the video
                // layout; any other extension, including uppercase ".MP4", falls to the
                // unsupported message in the else branch.
                if (TextUtils.isEmpty(entity.note_media_path)
                        || entity.note_media_path.endsWith(".m3u8") || entity.note_media_path.endsWith(".mp4")) {
                    view = LayoutInflater.from(context).inflate(R.layout.show_isli_video, null);
                    priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                    TextView author_video = (TextView) view.findViewById(R.id.author_text);
                    author_video.setText(entity.user_nick_name);
                    View rewardVideoLayout = view.findViewById(R.id.reward_layout);
                    rewardVideoLayout.setVisibility(View.GONE);
                    View payLayout = view.findViewById(R.id.pay_layout);
                    payLayout.setVisibility(View.GONE);
                    ImageView video_img = (ImageView) view.findViewById(R.id.video_img);
                    ImageView play_img = (ImageView) view.findViewById(R.id.video_play_img);
                    view.findViewById(R.id.video_length_text);
                    view.findViewById(R.id.pay_img);
                    // Only the cover goes through imageLoader, which the constructor sized to
                    // 800×800; the video itself is played elsewhere, after the play button is
                    // tapped.
                    imageLoader.displayImage(DisplayUtils.getImageUrl(entity.note_media_cover), video_img, null);
                    // Everything the player needs is packed into a new DownLoadFileEntity at tap
                    // time, so later changes to the note or to bookId show up in the next launch.
                    play_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, MediaPlayerActivity.class);
                            DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                            // An HLS path takes priority over note_media_path; fileSize is set
                            // only in that case, from m3u8_video_size.
                            if (!TextUtils.isEmpty(entity.m3u8_path)) {
                                downLoadFileEntity.downLoadUrl = entity.m3u8_path;
                                // A size string that is not a valid long is caught and logged,
                                // which leaves fileSize at its default and still starts the
                                // player.
                                try {
                                    if (!TextUtils.isEmpty(entity.m3u8_video_size))
                                        downLoadFileEntity.fileSize = Long.valueOf(entity.m3u8_video_size);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                downLoadFileEntity.downLoadUrl = entity.note_media_path;
                            }
                            downLoadFileEntity.fileId = entity.note_id;
                            downLoadFileEntity.fileType = "4";
                            // An empty version becomes "1" and an empty versionName becomes
                            // "isli", so the player never receives blank values for these fields.
                            String version = entity.version;
                            if (!TextUtils.isEmpty(version)) {
                                downLoadFileEntity.version = version;
                            } else {
                                downLoadFileEntity.version = "1";
                            }
                            String versionName = entity.versionName;
                            if (!TextUtils.isEmpty(versionName)) {
                                downLoadFileEntity.versionName = versionName;
                            } else {
                                downLoadFileEntity.versionName = "isli";
                            }
                            downLoadFileEntity.bookId = bookId;
                            downLoadFileEntity.prefix_code = prefixCode;
                            downLoadFileEntity.bookIcon = entity.note_media_cover;
                            downLoadFileEntity.bookName = entity.bookName;
                            downLoadFileEntity.fileName = FileNameUtils.getFileName(entity);
                            // The same filePosition given to the constructor goes into every video
                            // entity, whatever page it is tapped from.
                            downLoadFileEntity.filePosition = filePosition;
                            // The player is told to open in landscape through the "isHorizontal"
                            // extra, and it receives the entity under "mDownLoadFileEntity".
                            intent.putExtra("isHorizontal", true);
                            intent.putExtra("mDownLoadFileEntity", downLoadFileEntity);
                            context.startActivity(intent);
                        }
                    });
                    view.setTag("position:" + position);
                    bindPriceLayout(priceLayout, entity);
                    container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    break;
                } else {
                    // Unsupported video formats reuse the text layout with a fixed message and a
                    // hidden price panel, so bindPriceLayout is not called for them.
                    view = LayoutInflater.from(context).inflate(R.layout.show_isli_text, null);
                    priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                    priceLayout.setVisibility(View.GONE);
                    TextView author_no_support = (TextView) view.findViewById(R.id.author_text);
                    author_no_support.setText(entity.user_nick_name);
                    View rewardNoSupportLayout = view.findViewById(R.id.reward_layout);
                    rewardNoSupportLayout.setVisibility(View.GONE);
                    TextView noSupportContentTv = (TextView) view.findViewById(R.id.content_text);
                    noSupportContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                    noSupportContentTv.setText(R.string.not_support_target);
                    view.setTag("position:" + position);
                    container.addView(view);
                }
                break;
            case "2":
                view = LayoutInflater.from(context).inflate(R.layout.show_img_isli, null);
                priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                TextView author_img = (TextView) view.findViewById(R.id.author_text);
                author_img.setText(entity.user_nick_name);
                // Final because the image click listener and the async TIFF callback both use this
                // view after instantiateItem returns.
                final ImageView touch_img = (ImageView) view.findViewById(R.id.isli_img);

                if (downLoadDao != null)
                    downLoadFile = downLoadDao.findByPrefixAndUrl(prefixCode, entity.note_media_path);
                if (downLoadFile != null && !TextUtils.isEmpty(downLoadFile.fileSavePath) && "2".equals(downLoadFile.fileDownLoadState)) {
                    // Replacing note_media_path with the saved file means the click handler and
                    // the loaders below all read the local file; because the entity lives in the
                    // shared list, later rebuilds see the local path too.
                    entity.note_media_path = downLoadFile.fileSavePath;
                }

                // The full-screen viewer gets whichever path is current, remote or local, under
                // the "url" extra.
                touch_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ViewSingleLargeImageActivity.class);
                        intent.putExtra("url", entity.note_media_path);
                        context.startActivity(intent);
                    }
                });
                // GIF detection uses contains, so ".gif" anywhere in the path matches, but only
                // all-lowercase or all-uppercase spellings; TIFF detection below lowercases and
                // checks the ending.
                if (entity.note_media_path.contains(".gif") || entity.note_media_path.contains(".GIF")) {
                    //以GIF动态图的形式加载网络图片
                    com.bumptech.glide.Glide.with(context).load(entity.note_media_path).asGif()
                            .placeholder(R.drawable.ic_photo_loading).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(touch_img);
                } else if (entity.note_media_path.toLowerCase().endsWith(".tiff") || entity.note_media_path.toLowerCase().endsWith(".tif")) {
                    // TIFF is handled outside Glide: remote files are downloaded as raw bytes and
                    // decoded with TiffImage, while local files are read from disk at once.
                    if (entity.note_media_path.startsWith("http://") || entity.note_media_path.startsWith("https://")) {
                        // The request is queued asynchronously, so the page is added and returned
                        // before the image arrives.
                        Call<ResponseBody> getTiffImage = RetrofitClient.getInstance().getRetrofit().create(RetrofitSevice.class).getTiffImageStream(entity.note_media_path);
                        // This placeholder shows until the callback replaces it with the decoded
                        // bitmap or with the failure image.
                        touch_img.setImageResource(R.drawable.default_icon_bg);
                        getTiffImage.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                ResponseBody body = response.body();
                                // A null body, such as from an error response, shows the failure
                                // image and a resource-missing toast instead of trying to decode.
                                if (body != null) {
                                    try {
                                        byte[] data = body.bytes();
                                        ByteArrayInputStream isInput = new ByteArrayInputStream(data);
                                        TiffImage tiffImage = new TiffImage();
                                        // The bytes are decoded from memory; release is called
                                        // after decode, once the bitmap has been produced.
                                        Bitmap bitmap1 = tiffImage.decode(isInput);
                                        tiffImage.release();
                                        touch_img.setImageBitmap(bitmap1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        touch_img.setImageResource(R.drawable.ic_photo_loading);
                                        ToastUtils.show(R.string.load_fail, 0);
                                    }
                                } else {
                                    // The failure image is ic_photo_loading, the same drawable
                                    // used as the loading placeholder for the other image types.
                                    touch_img.setImageResource(R.drawable.ic_photo_loading);
                                    ToastUtils.show(R.string.resource_not_exists, 0);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Network errors and decode IOExceptions end the same way: failure
                                // image plus a load-failed toast.
                                touch_img.setImageResource(R.drawable.ic_photo_loading);
                                ToastUtils.show(R.string.load_fail, 0);
                            }
                        });
                    } else {
                        ImageFileUtil.getInstance();
                        // Local TIFF files are read and decoded synchronously on the thread that
                        // builds the page, so a large file delays building it.
                        byte[] data = ImageFileUtil.readBytes(entity.note_media_path);
                        ByteArrayInputStream isInput = new ByteArrayInputStream(data);
                        TiffImage tiffImage = new TiffImage();
                        Bitmap bitmap1 = tiffImage.decode(isInput);
                        tiffImage.release();
                        // Closing the in-memory stream frees nothing important, but its checked
                        // IOException still has to be caught.
                        try {
                            isInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        touch_img.setImageBitmap(bitmap1);
                    }
                } else {
                    // Every other format, remote or local, goes to Glide, which shows
                    // ic_photo_loading both while loading and on error.
                    com.bumptech.glide.Glide.with(context).load(entity.note_media_path)
                            .placeholder(R.drawable.ic_photo_loading)
                            .error(R.drawable.ic_photo_loading)
                            .into(touch_img);
                }

                view.setTag("position:" + position);
                bindPriceLayout(priceLayout, entity);
                container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                break;
            case "5":
                // Web notes share the HTML layout with 3D models; neither of these pages calls
                // setTag, unlike the other types.
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_html, null);
                priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                TextView author_html = (TextView) view.findViewById(R.id.author_text);
                TextView open = (TextView) view.findViewById(R.id.open);
                author_html.setText(entity.user_nick_name);
                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewBrowseActivity.class);
                        // h5_url is preferred; if both it and note_media_path are empty, the
                        // browser activity starts with no "url" extra.
                        if (!TextUtils.isEmpty(entity.h5_url)) {
                            intent.putExtra("url", entity.h5_url);
                        } else if (!TextUtils.isEmpty(entity.note_media_path)) {
                            intent.putExtra("url", entity.note_media_path);
                        }
                        context.startActivity(intent);
                    }
                });

                bindPriceLayout(priceLayout, entity);
                container.addView(view);
                break;

            case "7":
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_html, null);
                priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                TextView author_model = (TextView) view.findViewById(R.id.author_text);
                TextView open_model = (TextView) view.findViewById(R.id.open);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                // The model page differs visibly from the web page only by this icon, which
                // replaces the one in the shared layout.
                icon.setImageResource(R.drawable.isli_obj_type_icon);
                author_model.setText(entity.user_nick_name);
                if (downLoadDao != null)
                    downLoadFile = downLoadDao.findByPrefixAndUrl(prefixCode, entity.note_media_path);
                // As with images, a saved copy with state "2" replaces note_media_path in place,
                // so the model viewer opens the local file.
                if (downLoadFile != null && !TextUtils.isEmpty(downLoadFile.fileSavePath) && "2".equals(downLoadFile.fileDownLoadState)) {
                    entity.note_media_path = downLoadFile.fileSavePath;
                }
                open_model.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ModelActivity.class);
                        intent.putExtra("url_path", entity.note_media_path);
                        // The viewer receives the value 4 in the "from" extra next to the path
                        // under "url_path".
                        intent.putExtra("from", 4);
                        context.startActivity(intent);
                    }
                });

                bindPriceLayout(priceLayout, entity);
                container.addView(view);
                break;
            case "8":
                view = LayoutInflater.from(context).inflate(R.layout.show_txt_file_isli_layout, null);
                priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                TextView author_name_text = (TextView) view.findViewById(R.id.author_text);
                author_name_text.setText(entity.user_nick_name);
                View rewardLayoutLayout = view.findViewById(R.id.reward_layout);
                rewardLayoutLayout.setVisibility(View.GONE);
                TxtFileWidget txtContent = (TxtFileWidget) view.findViewById(R.id.content_text);
                txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                // The text file is located the same way as audio: a saved copy with state "2"
                // wins, and otherwise the widget is given the original path.
                String filePath = entity.note_media_path;
                if (downLoadDao != null)
                    downLoadFile = downLoadDao.findByPrefixAndUrl(prefixCode, filePath);
                if (downLoadFile != null && !TextUtils.isEmpty(downLoadFile.fileSavePath) && "2".equals(downLoadFile.fileDownLoadState)) {
                    // A finished download is loaded from the DAO's fileSavePath.
                    txtContent.loadFile(downLoadFile.fileSavePath);
                } else {
                    txtContent.loadFile(entity.note_media_path);
                }
                view.setTag("position:" + position);
                bindPriceLayout(priceLayout, entity);
                container.addView(view);
                break;
            // Any unmatched note_type, null excepted, ends here; a null note_type makes the string
            // switch throw NullPointerException before any case runs.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.show_isli_text, null);
                priceLayout = (RelativeLayout) view.findViewById(R.id.no_free);
                priceLayout.setVisibility(View.GONE);
                TextView author_name2 = (TextView) view.findViewById(R.id.author_text);
                author_name2.setText(entity.user_nick_name);
                View rewardLayout1 = view.findViewById(R.id.reward_layout);
                rewardLayout1.setVisibility(View.GONE);
                TextView contentTv1 = (TextView) view.findViewById(R.id.content_text);
                contentTv1.setMovementMethod(ScrollingMovementMethod.getInstance());
                contentTv1.setText(R.string.not_support_target);
                view.setTag("position:" + position);
                container.addView(view);
                break;
        }

        // The returned view is the same object later passed to isViewFromObject and destroyItem.
        return view;
    }

    /**
     * Shows the paid-book panel only for a positive price and fills it with the price, the book
     * cover and name, and a type badge.
     */
    private void bindPriceLayout(RelativeLayout priceLayout, NotesEntity note) {
        final NotesEntity notesEntity = note;
        // An empty price counts as zero; any other string goes to Float.valueOf, which throws
        // NumberFormatException if it is not numeric.
        float price = "".equals(note.price) ? 0.0F : Float.valueOf(note.price);
        // !(price > 0) also hides the panel for zero and negative prices: "0" and "-3" hide it,
        // while "12.5" shows it with the text "¥12.5".
        if ("".equals(note.price) || !(price > 0)) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            ImageView book_icon = (ImageView) priceLayout.findViewById(R.id.book_icon);
            ImageView book_type = (ImageView) priceLayout.findViewById(R.id.book_type);
            TextView book_name = (TextView) priceLayout.findViewById(R.id.book_name);
            TextView book_price = (TextView) priceLayout.findViewById(R.id.price);
            // The raw price string is shown as is, so "12.50" keeps its trailing zero and is not
            // reformatted from the parsed float.
            book_price.setText("¥" + note.price);
            ImageButton openBook = (ImageButton) priceLayout.findViewById(R.id.open_btn_bg_btn);
            // Passing the adapter as listener sends every panel's open button to the single
            // onClick below, which does not check which page it came from.
            openBook.setOnClickListener(this);
            if (notesEntity.bookImage != null)
                com.bumptech.glide.Glide.with(context).load(notesEntity.bookImage)
                        .placeholder(R.drawable.default_book_icon)
                        .error(R.drawable.default_book_icon)
                        .into(book_icon);
            // The book name gets title marks around it and a localized not-free suffix appended.
            if (notesEntity.book_name != null)
                book_name.setText("《" + notesEntity.book_name + "》" + context.getString(R.string.no_free_book));
            // The type badge is shown only when book_type is exactly "pdf".
            if ("pdf".equals(note.book_type)) {
                book_type.setVisibility(View.VISIBLE);
            } else {
                book_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All six arguments are stored for later use; bookId and filePosition feed video launches, and
     * prefixCode keys every download lookup.
     */
    public ShowIsliAdapter(Context context, List<NotesEntity> notes, Handler handler, String bookId, String prefixCode, int filePosition) {
        this.context = context;
        this.notes = notes;
        this.handler = handler;
        // The shared image loader is capped at 800×800 pixels and shows loading_default_img until
        // an image loads.
        imageLoader = new ImageLoader(context, 0, 0);
        imageLoader.setImageSize(800, 800);
        imageLoader.setDefaultImage(R.drawable.loading_default_img);
        avatarLoader = new ImageLoader(context, 0, 0);
        // The avatar loader's size is 40 dp converted to pixels for the current screen, so it
        // changes with display density.
        int avatarSize = DisplayUtils.dip2px(context, 40.0F);
        avatarLoader.setImageSize(avatarSize, avatarSize);
        avatarLoader.setDefaultImage(R.drawable.default_people_img);
        this.prefixCode = prefixCode;
        this.bookId = bookId;
        this.filePosition = filePosition;
        // Both fields are null on a new instance, so these checks always fetch the singleton
        // database manager and its DAO.
        if (databaseHelper == null)
            databaseHelper = DatabaseManager.getInstance();
        if (downLoadDao == null)
            downLoadDao = databaseHelper.getSettingsDao();
    }

    @Override
    public void onClick(View view) {
        // Opens a companion app by its launch intent when it is installed; otherwise it opens a
        // download page in whatever app handles ACTION_VIEW for that URI.
        PackageManager manager = context.getPackageManager();
        // The package name is fixed here and checked at tap time, so installing the app while the
        // pager is open takes effect on the next tap.
        if (isAppInstalled("com.lorvolin.chaincode")) {
            Intent chainCodeIntent = manager.getLaunchIntentForPackage("com.lorvolin.chaincode");
            context.startActivity(chainCodeIntent);
        } else {
            // With no app to handle the view intent, startActivity throws
            // ActivityNotFoundException, which is not caught here.
            Uri uri = Uri.parse("http://download.app.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * The parameter holds a package name, not a URI; the method answers true only if the package
     * manager finds that package.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a missing package; the catch only
            // logs it, so packageInfo stays null.
            packageInfo = pm.getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A non-null PackageInfo is the only signal of installation; the flags argument of 0
        // requests no extra details.
        if (packageInfo != null) {
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }
}
