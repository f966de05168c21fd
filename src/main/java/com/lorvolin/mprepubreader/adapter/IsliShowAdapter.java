/*
 * Builds one ViewPager page per NotesEntity and picks the page's content by the note's note_type:
 * a text view, a zoomable image loaded from a local file or a remote path, a MediaWidget, a
 * VideoWidget, an HtmlWidget, a card whose open button starts ModelActivity, or a TxtFileWidget.
 * Each instantiateItem call adds its view to the container and returns that same view as the page
 * key, which isViewFromObject compares by identity and destroyItem removes after stopping
 * playback. On the last page the text_next view opens CaptureActivity unless mode hides it. The
 * mode and the download store together decide whether media uses a local or a remote path.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.mdroid.cache.ImageFetcher;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mcs.library.TiffImage;
import com.lorvolin.codescanner.CaptureActivity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.common.file.ImageFileUtil;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.widgets.nomal.HtmlWidget;
import com.lorvolin.mprepubreader.widgets.nomal.MatrixImageView;
import com.lorvolin.mprepubreader.widgets.nomal.MediaWidget;
import com.lorvolin.mprepubreader.widgets.nomal.PageNavigationListener;
import com.lorvolin.mprepubreader.widgets.nomal.PageSwitchListener;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressListener;
import com.lorvolin.mprepubreader.widgets.nomal.TxtFileWidget;
import com.lorvolin.mprepubreader.widgets.nomal.VideoWidget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * isli显示
 * 
 */
public class IsliShowAdapter extends PagerAdapter {
    public Context context;
    public List<NotesEntity> notes;
    /**
     * Receives an empty message with what set to 1 each time an image page's ProgressListener
     * refreshes.
     */
    public Handler handler;
    
    /**
     * When false, text and text-file pages show defaultText instead of the note's own content.
     */
    private boolean showNoteText;
    private String defaultText;
    VideoWidget videoWidget;
    
    /**
     * 文件本地下载信息类
     */
    private DownloadStatusDao mediaStore;
    /**
     * 图片加载器
     */
    private ImageFetcher imageLoader;
    /**
     * 显示模式
     */
    private int mode;

    private Call<ResponseBody> pendingCall;

    {
        this.pendingCall = null;
    }

    public IsliShowAdapter(Context context, List<NotesEntity> list, Handler handler, int mode, boolean showNoteText, String defaultText) {
        this.context = context;
        // The list is held by reference, so getCount and instantiateItem always see its current
        // contents.
        this.notes = list;
        this.handler = handler;
        this.mode = mode;
        this.showNoteText = showNoteText;
        this.defaultText = defaultText;

        // The loader is given an image size of 800 by 800 and a placeholder drawable to show while
        // a remote image loads.
        this.imageLoader = new ImageLoader(context, 0, 0);
        imageLoader.setImageSize(800, 800);
        imageLoader.setLoadingImage(R.drawable.loading_default_img);

        this.mediaStore = DatabaseManager.getInstance().getSettingsDao();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
        // a changed list or mode is redrawn instead of stale views being kept.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned; playback is stopped before removal
        // so a page leaving the pager does not keep playing.
        if (object instanceof VideoView) {
            ((VideoView) object).stopPlayback();
        }
        if (object instanceof MediaWidget) {
            ((MediaWidget) object).stopPlay();
        }

        container.removeView((View) object);
    }

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// position indexes notes directly, so it must be below getCount.
		NotesEntity entity = notes.get(position);
		View result = null;
		switch (entity.note_type) {
		case "1":
			result = LayoutInflater.from(this.context).inflate(R.layout.text_show, null);
			TextView textView = (TextView) result.findViewById(R.id.text_show);
			if (this.showNoteText) {
				textView.setText(entity.note_text_content);
			} else {
				textView.setText(this.defaultText);
			}
			TextView converFreeTextView = (TextView) result.findViewById(R.id.text_next);
			// Only the final page shows text_next; CLEAR_TOP together with SINGLE_TOP reuses an
			// existing CaptureActivity in the back stack instead of stacking a new one.
			if (position == this.notes.size() - 1) {
				converFreeTextView.setVisibility(View.VISIBLE);
				converFreeTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);


					}
				});
			}
			// This runs after the visibility was set, so it overrides it; text pages hide the link
			// only for mode 1, while image, media and video pages hide it for mode 1 or 2.
			if (mode == 1) {
				converFreeTextView.setVisibility(View.GONE);
			}
			container.addView(result);
			return result;
		case "2":
			result = LayoutInflater.from(this.context).inflate(R.layout.image_show, null);

			MatrixImageView matrixImageView = (MatrixImageView) result.findViewById(R.id.image_show_view);
			// Progress refreshes from the image view reach the owning screen through the handler.
			matrixImageView.listener = new ProgressListener() {

				@Override
				public void refresh() {
					handler.sendEmptyMessage(1);
				}

			};
			// The local file is used only if the remote path is recorded as downloaded and a local
			// path exists; otherwise the image is loaded from the remote path.
			if (this.mediaStore.isDownloaded(entity.note_media_path) && !TextUtils.isEmpty(entity.note_media_local_path)) {
				// The extension check is case-insensitive, so scan.TIF matches; such files are
				// read whole into memory and decoded by TiffImage rather than by decodeBitmap.
				if (entity.note_media_local_path.toLowerCase().endsWith(".tiff") || entity.note_media_local_path.toLowerCase().endsWith(".tif")) {
					byte[] data = ImageFileUtil.getInstance().readBytes(entity.note_media_local_path);
					ByteArrayInputStream inStrm = new ByteArrayInputStream(data);
					TiffImage tiffImage = new TiffImage();
					Bitmap bitmap = tiffImage.decode(inStrm);
					// The decoder is released right after decoding, while the returned bitmap is
					// still used below.
					tiffImage.release();

					try {
						inStrm.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					matrixImageView.setImageBitmap(bitmap);
				} else {
					
					matrixImageView.setImageBitmap(ImageFileUtil.getInstance().decodeBitmap(entity.note_media_local_path));
				}
			} else {
				// Remote TIFF paths go to the loader unchanged, and other remote paths are first
				// passed through DisplayUtils.getImageUrl.
				if (entity.note_media_path.toLowerCase().endsWith(".tiff") || entity.note_media_path.toLowerCase().endsWith(".tif")) {
					imageLoader.loadImage(entity.note_media_path, matrixImageView);
				} else {
					imageLoader.loadImage(DisplayUtils.getImageUrl(entity.note_media_path), matrixImageView);
				}
			}

			TextView converFreeTextView2 = (TextView) result.findViewById(R.id.text_next);

			if (position == this.notes.size() - 1) {
				converFreeTextView2.setVisibility(View.VISIBLE);
				converFreeTextView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);


					}
				});
			}
			if (this.mode == 1 || this.mode == 2) {
				converFreeTextView2.setVisibility(View.GONE);
			}
			// The two -1 values are MATCH_PARENT width and height, so the page fills the pager.
			container.addView(result, -1, -1);
			return result;
		case "3":
			MediaWidget mediaWidget = new MediaWidget(this.context);
			// The page moves to position + 1; ViewPager clamps an index past the end to the last
			// page.
			mediaWidget.pageListener = new PageNavigationListener() {

				@Override
				public void onNextPage() {
					((ViewPager) container).setCurrentItem(position + 1);
				}

				@Override
				public void onShowNextAlert() {
					// The next-page toast is shown only when there is more than one note.
					if (notes != null && notes.size() > 1) {
						Toast.makeText(context, R.string.next_alert, Toast.LENGTH_SHORT).show();
					}
				}

			};

			String path = entity.note_media_path;
			// Media switches to the local path only in mode 2 and only if the remote path is
			// downloaded; an empty final path leaves the widget without a URI.
			if (this.mediaStore.isDownloaded(path) && this.mode == 2) {
				path = entity.note_media_local_path;
			}

			if (!TextUtils.isEmpty(path)) {
				mediaWidget.setMediaUri(Uri.parse(path));
			}

			// Tags the view with its position as text, for example position:3 for the fourth note.
			mediaWidget.setTag("position:" + position);
			TextView convertFreeTextView = (TextView) mediaWidget.findViewById(R.id.text_next);
			if (position == this.notes.size() - 1) {
				convertFreeTextView.setVisibility(View.VISIBLE);
				convertFreeTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);


					}
				});
			}
			if (this.mode == 1 || this.mode == 2) {
				convertFreeTextView.setVisibility(View.GONE);
			}

			container.addView(mediaWidget, -1, -1);
			return mediaWidget;
		case "4":
			// Held in a field; the field keeps only the video page built most recently.
			videoWidget = new VideoWidget(this.context);
			videoWidget.setOnPageSwitchListener(new PageSwitchListener() {

				@Override
				public void onNextPage() {
					((ViewPager) container).setCurrentItem(position + 1);
				}

			});
			String moviePath = entity.note_media_path;
			// A non-empty m3u8 path replaces the plain media path, and the download check below
			// then looks up that stream path.
			if (!TextUtils.isEmpty(entity.m3u8_path)) {
				moviePath = entity.m3u8_path;
			}

			if (this.mediaStore.isDownloaded(moviePath) && this.mode == 2) {
				moviePath = entity.note_media_local_path;
			}

			// Copied into finals for the delayed runnable; pageVideoWidget pins this page's widget
			// because a later page may replace the videoWidget field before the runnable runs.
			final String finalMoviePath = moviePath;
			final VideoWidget pageVideoWidget = videoWidget;
			if (!TextUtils.isEmpty(moviePath)) {
				// The URI is set one second after the widget is built, on the widget's own message
				// queue.
				videoWidget.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageVideoWidget.setVideoUri(Uri.parse(finalMoviePath));
					}

				}, 1000);

			}

			videoWidget.setTag("position:" + position);
			TextView convertFreeTextView1 = (TextView) videoWidget.findViewById(R.id.text_next);
			if (position == this.notes.size() - 1) {
				convertFreeTextView1.setVisibility(View.VISIBLE);
				convertFreeTextView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);


					}
				});
			}
			if (this.mode == 1 || this.mode == 2) {
				convertFreeTextView1.setVisibility(View.GONE);
			}

			container.addView(videoWidget, -1, -1);
			return videoWidget;
		case "5":
			// The HTML page is added with the container's default layout params and gets no
			// last-page link.
			HtmlWidget h5 = new HtmlWidget(this.context, entity.h5_url);
			container.addView(h5);
			return h5;
		case "7":
			result = LayoutInflater.from(this.context).inflate(R.layout.show_isli_html, null);
			result.findViewById(R.id.no_free);
			TextView authorText = (TextView) result.findViewById(R.id.author_text);
			TextView openText = (TextView) result.findViewById(R.id.open);
			ImageView isliobj_type_icon = (ImageView) result.findViewById(R.id.icon);
			isliobj_type_icon.setImageResource(R.drawable.isli_obj_type_icon);
			authorText.setText(entity.user_nick_name);
			openText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开
                    Intent intent = new Intent(context, ModelActivity.class);
                    // The open button passes the note's media path and a from value of 4 to
                    // ModelActivity.
                    intent.putExtra("url_path", entity.note_media_path);
                    intent.putExtra("from", 4);
                    context.startActivity(intent);
                }
            });
            container.addView(result);
			return result;
		case "8":
			result = LayoutInflater.from(this.context).inflate(R.layout.text_show, null);
			// The text-file widget receives note_media_path rather than note_text_content, or
			// defaultText when showNoteText is false.
			TxtFileWidget txtWidget = (TxtFileWidget) result.findViewById(R.id.content_text);
			if (this.showNoteText) {
				txtWidget.setContent(entity.note_media_path);
			} else {
				txtWidget.setContent(this.defaultText);
			}

			TextView converFreeTextView3 = (TextView) result.findViewById(R.id.text_next);

			if (position == this.notes.size() - 1) {
				converFreeTextView3.setVisibility(View.VISIBLE);
				converFreeTextView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);


					}
				});
			}
			if (this.mode == 1) {
				converFreeTextView3.setVisibility(View.GONE);
			}
			container.addView(result);
			return result;
		default:
		}
		// Any other note_type adds no view and returns null.
		return null;
	}
}
