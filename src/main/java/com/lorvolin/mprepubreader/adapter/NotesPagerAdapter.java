/*
 * Builds one ViewPager page per NotesEntity, choosing the page kind from the note_type string. The
 * kinds are text, an author page with an open button, a text file, a web page, video, image and
 * audio. showContent decides whether text and file pages show the note or hintText. mode limits
 * the next button on the last page and decides whether downloaded video and audio play from their
 * local path, checked through the download status DAO. Each next button gets a
 * CaptureClickListener with a code for its page kind, and destroyItem stops video or audio before
 * removing a page.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mcs.library.TiffImage;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioWidget;
import com.lorvolin.mprepubreader.widgets.nomal.HtmlWidget;
import com.lorvolin.mprepubreader.widgets.nomal.MatrixImageView;
import com.lorvolin.mprepubreader.widgets.nomal.TxtFileWidget;
import com.lorvolin.mprepubreader.widgets.nomal.VideoWidget;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.SecureFileCache;
import viewutil.DisplayUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public final class NotesPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * The video page made most recently; each type "4" page replaces it, so with several video
     * pages it refers to the last one instantiated.
     */
    VideoWidget videoWidget;

    // Text shown instead of the note content when the content may not be shown
    private String hintText;
    public Context context;

    // 1 or 2 hides the "next" button; 2 also plays downloaded media from the local path
    private int mode;
    /**
     * Loads remote images into image pages, with its image size set to 800 by 800 and
     * loading_default_img as the default image.
     */
    private ImageLoader downloadManager;
    public Handler handler;

    private boolean showContent;

    /**
     * Answers whether a media path has been downloaded; video, audio and image pages use it to
     * choose a local path.
     */
    private DownloadStatusDao downloadStatusDao;
    /**
     * Pages in order; each element must be a NotesEntity, and the list must be non-null because
     * getCount calls size on it.
     */
    public List notes;

    /**
     * mode is the display mode, showContent decides whether note text is shown, and hintText is the
     * text shown in its place.
     */
    public NotesPagerAdapter(Context context, List list, Handler handler, int mode, boolean showContent, String hintText) {
        this.context = context;
        this.notes = list;
        this.handler = handler;
        this.mode = mode;
        this.showContent = showContent;
        this.hintText = hintText;
        this.downloadManager = new ImageLoader(this.context, 0, 0);
        this.downloadManager.setImageSize(800, 800);
        this.downloadManager.setDefaultImage(R.drawable.loading_default_img);
        // The settings DAO from the shared DatabaseManager serves as the download-status lookup.
        this.downloadStatusDao = DatabaseManager.getInstance().getSettingsDao();
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Playback is stopped before the view leaves the container, so a destroyed page does not
        // keep playing.
        if (object instanceof VideoView) {
            ((VideoView) object).stopPlayback();
        }
        if (object instanceof AudioWidget) {
            ((AudioWidget) object).stopPlay();
        }
        // object is the page view itself, as returned by instantiateItem.
        viewGroup.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return this.notes.size();
    }

    // Always recreate the pages when the data changes
    @Override
    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop every page on notifyDataSetChanged and
        // call instantiateItem again.
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        // note_type must be non-null, since a string switch on null throws; any type other than
        // the listed ones adds no view and returns null.
        NotesEntity notesEntity = (NotesEntity) this.notes.get(position);
        switch (notesEntity.note_type) {
            case "1":
                View textPage = LayoutInflater.from(this.context).inflate(R.layout.text_show, (ViewGroup) null);
                TextView textView = (TextView) textPage.findViewById(R.id.text_show);
                if (this.showContent) {
                    textView.setText(notesEntity.note_text_content);
                } else {
                    textView.setText(this.hintText);
                }
                TextView textNext = (TextView) textPage.findViewById(R.id.text_next);
                // The next button appears only on the last page: with 5 notes, only at position 4.
                // The mode check runs afterwards, so mode 1 hides it even there.
                if (position == this.notes.size() - 1) {
                    textNext.setVisibility(View.VISIBLE);
                    textNext.setOnClickListener(new CaptureClickListener(this, 2));
                }
                if (this.mode == 1) {
                    textNext.setVisibility(View.GONE);
                }
                viewGroup.addView(textPage);
                return textPage;
            case "7":
                View relativeLayout = LayoutInflater.from(this.context).inflate(R.layout.show_isli_html, (ViewGroup) null);
                RelativeLayout relativeLayout2 = (RelativeLayout) relativeLayout.findViewById(R.id.no_free);
                TextView authorText = (TextView) relativeLayout.findViewById(R.id.author_text);
                TextView openButton = (TextView) relativeLayout.findViewById(R.id.open);
                ((ImageView) relativeLayout.findViewById(R.id.icon)).setImageResource(R.drawable.isli_obj_type_icon);
                authorText.setText(notesEntity.user_nick_name);
                // The open button passes code 4 and this note to ItemClickListener.
                openButton.setOnClickListener(new ItemClickListener(4, this, notesEntity));
                viewGroup.addView(relativeLayout);
                return relativeLayout;
            case "8":
                View filePage = LayoutInflater.from(this.context).inflate(R.layout.text_show, (ViewGroup) null);
                TxtFileWidget txtFileWidget = (TxtFileWidget) filePage.findViewById(R.id.content_text);
                if (this.showContent) {
                    // loadText gets the note's media path when content may be shown, and otherwise
                    // the hint text itself.
                    txtFileWidget.loadText(notesEntity.note_media_path);
                } else {
                    txtFileWidget.loadText(this.hintText);
                }
                TextView fileNext = (TextView) filePage.findViewById(R.id.text_next);
                if (position == this.notes.size() - 1) {
                    fileNext.setVisibility(View.VISIBLE);
                    fileNext.setOnClickListener(new CaptureClickListener(this, 3));
                }
                if (this.mode == 1) {
                    fileNext.setVisibility(View.GONE);
                }
                viewGroup.addView(filePage);
                return filePage;
            case "5":
                // A web page for the note's h5_url; it gets no next button.
                HtmlWidget htmlWidget = new HtmlWidget(this.context, notesEntity.h5_url);
                viewGroup.addView(htmlWidget);
                return htmlWidget;
            case "4":
                this.videoWidget = new VideoWidget(this.context, null);
                // Playback callbacks receive the page position, kind 0 for video (audio uses 1),
                // this adapter and the container.
                this.videoWidget.setListener(new PlaybackCallback(position, 0, this, viewGroup));
                VideoWidget videoWidget = this.videoWidget;
                // This first choice is the key for the download check: the m3u8 path when set,
                // else the media path.
                String videoPath = !TextUtils.isEmpty(notesEntity.m3u8_path) ? notesEntity.m3u8_path : notesEntity.note_media_path;
                // A downloaded file in mode 2 plays note_media_local_path; otherwise the m3u8 path
                // is used, falling back to the media path. Example: with an empty m3u8_path and a
                // downloaded media path in mode 1, the remote media path still plays.
                if (this.downloadStatusDao.isDownloaded(videoPath) && this.mode == 2) {
                    videoPath = notesEntity.note_media_local_path;
                } else if (!TextUtils.isEmpty(notesEntity.m3u8_path)) {
                    videoPath = notesEntity.m3u8_path;
                } else {
                    videoPath = notesEntity.note_media_path;
                }
                if (!TextUtils.isEmpty(videoPath)) {
                    // The video source is handed over one second later through ParseUriRunnable;
                    // with no path nothing is scheduled.
                    videoWidget.postDelayed(new ParseUriRunnable(this, videoPath), 1000L);
                }
                // The tag text is "position:" plus the index, e.g. "position:3".
                videoWidget.setTag("position:" + position);
                TextView videoNext = (TextView) videoWidget.findViewById(R.id.text_next);
                if (position == this.notes.size() - 1) {
                    videoNext.setVisibility(View.VISIBLE);
                    videoNext.setOnClickListener(new CaptureClickListener(this, 4));
                }
                // Unlike text and file pages, video, image and audio pages hide the button in mode
                // 2 as well.
                if (this.mode == 1 || this.mode == 2) {
                    videoNext.setVisibility(View.GONE);
                }
                viewGroup.addView(videoWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return videoWidget;
            case "2":
                View imagePage = LayoutInflater.from(this.context).inflate(R.layout.image_show, (ViewGroup) null);
                MatrixImageView matrixImageView = (MatrixImageView) imagePage.findViewById(R.id.image_show_view);
                matrixImageView.listener = new PlaybackHandlerListener(this);
                // A local file is used only when it is downloaded and its local path is non-empty.
                // The extension check lowercases the path, so ".TIF" and ".tiff" both count as
                // TIFF.
                if (this.downloadStatusDao.isDownloaded(notesEntity.note_media_path) && !TextUtils.isEmpty(notesEntity.note_media_local_path)) {
                    if (!notesEntity.note_media_local_path.toLowerCase().endsWith(".tiff") && !notesEntity.note_media_local_path.toLowerCase().endsWith(".tif")) {
                        matrixImageView.setImageBitmap(SecureFileCache.getInstance().loadBitmap(notesEntity.note_media_local_path));
                    } else {
                        // TIFF files are read as decoded bytes from SecureFileCache and turned
                        // into a Bitmap by TiffImage, which is released right after decoding.
                        byte[] decodedBytes = SecureFileCache.getInstance().readDecodedBytes(notesEntity.note_media_local_path);
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodedBytes);
                        TiffImage tiffImage = new TiffImage();
                        Bitmap decode = tiffImage.decode(byteArrayInputStream);
                        tiffImage.release();
                        try {
                            byteArrayInputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        matrixImageView.setImageBitmap(decode);
                    }
                } else if (!notesEntity.note_media_path.toLowerCase().endsWith(".tiff") && !notesEntity.note_media_path.toLowerCase().endsWith(".tif")) {
                    this.downloadManager.displayImage(DisplayUtils.getImageUrl(notesEntity.note_media_path), matrixImageView, null);
                } else {
                    this.downloadManager.displayImage(notesEntity.note_media_path, matrixImageView, null);
                }
                TextView imageNext = (TextView) imagePage.findViewById(R.id.text_next);
                if (position == this.notes.size() - 1) {
                    imageNext.setVisibility(View.VISIBLE);
                    imageNext.setOnClickListener(new CaptureClickListener(this, 1));
                }
                if (this.mode == 1 || this.mode == 2) {
                    imageNext.setVisibility(View.GONE);
                }
                viewGroup.addView(imagePage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imagePage;
            case "3":
                final AudioWidget audioWidget = new AudioWidget(this.context);
                audioWidget.playListener = new PlaybackCallback(position, 1, this, viewGroup);
                audioWidget.setTag("position:" + position);
                String audioPath = notesEntity.note_media_path;
                // Audio switches to the local path only for a downloaded file in mode 2, and it
                // has no m3u8 choice as video does.
                if (this.downloadStatusDao.isDownloaded(notesEntity.note_media_path) && this.mode == 2) {
                    audioPath = notesEntity.note_media_local_path;
                }
                if (!TextUtils.isEmpty(audioPath)) {
                    // An empty path leaves the widget without a source.
                    audioWidget.setUri(Uri.parse(audioPath));
                }
                TextView audioNext = (TextView) audioWidget.findViewById(R.id.text_next);
                if (position == this.notes.size() - 1) {
                    audioNext.setVisibility(View.VISIBLE);
                    // Next codes by page kind: audio 0, image 1, text 2, file 3, video 4.
                    audioNext.setOnClickListener(new CaptureClickListener(this, 0));
                }
                if (this.mode == 1 || this.mode == 2) {
                    audioNext.setVisibility(View.GONE);
                }
                viewGroup.addView(audioWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return audioWidget;
            default:
                return null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page is identified by the view instantiateItem returned, so an identity comparison
        // is enough.
        return view == object;
    }
}
