/*
 * Shows reading-history books in one of two layouts. Mode 0 draws a grid of cover cells for
 * ReadHistoryEntity items. Any other mode draws list rows with author and reading progress for
 * BookEntity items. The constructor fills the shared fields differently per mode, and both
 * branches size cells from the screen's shorter side. The static helpers and
 * updateDownloadProgress act on an existing grid cell: they switch its download overlay and ring
 * while a pdf is fetched, and copy the sizes into the matching history entity.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.support.mdroid.cache.BitmapLoaderBase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BookItemHolder;
import app.adapter.BookSelectedListener;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.CircleProgressBar;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;

import java.util.List;

import viewutil.DisplayUtils;

public final class ReadHistoryAdapter2 extends BaseAdapter {
    /**
     * The mode value that selects the cover grid in getView.
     */
    public static final int MODE_FOOT = 0;

    /**
     * Mode 1: the ImageLoader used for list covers. Other modes: the string pdf.
     */
    private Object imageCache;
    /**
     * Other modes: the cover ImageLoader used by loadCover. Mode 1 leaves it null. setImageLoader
     * replaces it.
     */
    Object imageLoader;
    /**
     * Cell size applied to every cover view; the same instance is set on several views in each
     * cell.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    private int itemWidth;
    private List items;
    private Context mContext;
    /**
     * Mode 1: layout params for the list row's progress bar. Other modes: the readed_book string.
     */
    private Object mLinearParams;
    public final int mode;
    private int sheifHeight;

    public ReadHistoryAdapter2(Context context, List list, int mode) {
        this.mode = mode;
        // Mode 1 returns early, so it never creates imageLoader or sets a default cover image.
        if (mode == 1) {
            this.mContext = context;
            this.items = list;
            this.imageCache = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
            // Cells are a quarter of the shorter screen side with a 3:4 aspect, truncated by
            // integer division. On a 1080x1920 screen, min is 1080, itemWidth is 270 and
            // sheifHeight is 270*4/3 = 360.
            int min = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()));
            this.itemWidth = min / 4;
            this.sheifHeight = (this.itemWidth * 4) / 3;
            this.itemLayoutParams = new FrameLayout.LayoutParams(this.itemWidth, this.sheifHeight);
            // A fixed 4-pixel-high bar, as wide as a cell.
            this.mLinearParams = new RelativeLayout.LayoutParams(this.itemWidth, 4);
            return;
        }
        this.imageCache = "pdf";
        this.mContext = context;
        this.items = list;
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        // Decoded covers are square, icon_content_width on each side, with the default book icon
        // as placeholder.
        int placeHolderWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        ((ImageLoader) this.imageLoader).setImageSize(placeHolderWidth, placeHolderWidth);
        ((ImageLoader) this.imageLoader).setDefaultImage(R.drawable.default_book_icon);
        int min2 = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()));
        this.itemWidth = min2 / 4;
        this.sheifHeight = (this.itemWidth * 4) / 3;
        this.itemLayoutParams = new FrameLayout.LayoutParams(this.itemWidth, this.sheifHeight);
        this.mLinearParams = CommonUtils.getStringResource(R.string.readed_book);
    }

    /**
     * Picks the cover source. An empty bookImage gives the default icon. An isLocal other than
     * "0", including null, loads the remote URL built by DisplayUtils.getImageUrl. An isLocal of
     * "0" uses the bitmap held in mConverIcon, falling back to the default icon. Every path sets
     * an image, so a recycled view never keeps another book's cover.
     */
    private void loadCover(ReadHistoryEntity entity, ImageView imageView) {
        if (!TextUtils.isEmpty(entity.bookImage)) {
            if (!"0".equals(entity.isLocal)) {
                ((ImageLoader) this.imageLoader).displayImage(DisplayUtils.getImageUrl(entity.bookImage), imageView, null);
            } else if (entity.mConverIcon != null) {
                imageView.setImageBitmap(entity.mConverIcon);
            } else {
                imageView.setImageResource(R.drawable.default_book_icon);
            }
        } else {
            imageView.setImageResource(R.drawable.default_book_icon);
        }
    }

    /**
     * true removes the spinner with GONE and false shows it. A null parent is ignored, but a
     * non-null one must contain load_private_key.
     */
    public static void setProgressVisible(View parentView, boolean hide) {
        if (parentView != null) {
            ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.load_private_key);
            if (hide) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts a cell into the not-downloaded state: the overlay and download icon are visible and the
     * ring is reset. Each lookup is null-checked, so views missing one of these children are
     * accepted.
     */
    public static void showDownloadIcons(View parentView) {
        if (parentView != null) {
            View localFile = parentView.findViewById(R.id.download_book_view);
            if (localFile != null) {
                localFile.setVisibility(View.VISIBLE);
            }
            ImageView downloadIcon = (ImageView) parentView.findViewById(R.id.download_icon);
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.VISIBLE);
            }
            CircleProgressBar progressBar = (CircleProgressBar) parentView.findViewById(R.id.progress_precent);
            if (progressBar != null) {
                progressBar.setProgress(0, -1);
            }
        }
    }

    /**
     * Shows the overlay, hides the download icon and sets the ring percentage for a cell, then
     * copies the parsed sizes onto the matching entity so a later getView sees them. Nothing
     * happens unless the view, its ring and fe are all present.
     */
    public final void updateDownloadProgress(View view, DownLoadFileTable.FileEntity fe) {
        long size;
        if (view != null) {
            CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.progress_precent);
            ImageView downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
            View localFile = view.findViewById(R.id.download_book_view);
            if (progressBar != null && fe != null) {
                if (localFile != null) {
                    localFile.setVisibility(View.VISIBLE);
                }
                if (downloadIcon != null) {
                    downloadIcon.setVisibility(View.GONE);
                }
                // The total is parsed outside the try, so a non-numeric fileSize throws
                // NumberFormatException out of this method.
                long tolzise = Long.parseLong(fe.fileSize);
                try {
                    size = Long.parseLong(fe.fileLoadSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the loaded size is unreadable the ring shows nothing loaded.
                    size = 0;
                }
                // Percent from bytes, e.g. 512 of 2048 gives 25. A total of 0 shows 0 rather than
                // dividing by it.
                progressBar.setProgress(tolzise > 0 ? (int) (((float) size) / tolzise * 100.0f) : 0, 0);
                int i = 0;
                // Only the first entity with this bookId is updated, with the sizes parsed above.
                while (i < this.items.size()) {
                    ReadHistoryEntity entity = (ReadHistoryEntity) this.items.get(i);
                    // fe.fileId must be non-null; when no entity matches, none is changed.
                    if (fe.fileId.equals(entity.bookId)) {
                        entity.currentSize = size;
                        entity.tolsize = tolzise;
                        return;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Stores the listener in imageLoader, replacing whatever the constructor put there.
     */
    public final void setImageLoader(BookSelectedListener bookSelectedListener) {
        this.imageLoader = bookSelectedListener;
    }

    @Override
    public final int getCount() {
        // Both branches treat a null or empty list as zero rows.
        switch (this.mode) {
            case 1:
                if (this.items == null || this.items.size() <= 0) {
                    return 0;
                }
                return this.items.size();
            default:
                if (this.items == null || this.items.size() <= 0) {
                    return 0;
                }
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // A null or empty list gives null for any position; otherwise List.get throws for a
        // position out of range.
        switch (this.mode) {
            case 1:
                if (this.items == null || this.items.size() <= 0) {
                    return null;
                }
                return this.items.get(position);
            default:
                if (this.items == null || this.items.size() <= 0) {
                    return null;
                }
                return this.items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (this.mode) {
            case 0:
                return (long) position;
            case 1:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (this.mode) {
            case 0:
                ItemViewHolder2 cellHolder = null;
                if (convertView == null) {
                    // The cell root is a ViewFixedTags that inflates its own layout into itself.
                    view = new ViewFixedTags(this.mContext);
                    ((ViewFixedTags) view).inflateLayout(R.layout.foot_adapter_item);
                    cellHolder = new ItemViewHolder2();
                    cellHolder.picImage = (ImageView) view.findViewById(R.id.book_icon_foot);
                    cellHolder.titleText = (TextView) view.findViewById(R.id.book_name_foot);
                    ProgressBar progress_public_key = (ProgressBar) view.findViewById(R.id.load_private_key);
                    cellHolder.thumbImage = (ImageView) view.findViewById(R.id.type_pdf);
                    cellHolder.gifImage = (TextView) view.findViewById(R.id.foot_select);
                    cellHolder.picLayout = view.findViewById(R.id.booklayout);
                    cellHolder.playImage = (ImageView) view.findViewById(R.id.image_bg);
                    ProgressBar foot_progress = (ProgressBar) view.findViewById(R.id.foot_progress);
                    cellHolder.audioLayout = view.findViewById(R.id.bookview);
                    cellHolder.videoLayout = view.findViewById(R.id.imagebg);
                    cellHolder.footerView = view.findViewById(R.id.type_free);
                    ImageView downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
                    TextView read_history_text = (TextView) view.findViewById(R.id.read_history_text);
                    cellHolder.rootView = view.findViewById(R.id.history_progerss);
                    cellHolder.textLayout = view.findViewById(R.id.download_book_view);
                    CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.progress_precent);
                    cellHolder.extraView = view.findViewById(R.id.folder_view);
                    ImageView first_image = (ImageView) view.findViewById(R.id.first_image);
                    ImageView second_image = (ImageView) view.findViewById(R.id.second_image);
                    ImageView three_image = (ImageView) view.findViewById(R.id.three_image);
                    ImageView four_image = (ImageView) view.findViewById(R.id.four_image);
                    ImageView type_pdf1 = (ImageView) view.findViewById(R.id.type_pdf1);
                    ImageView type_pdf2 = (ImageView) view.findViewById(R.id.type_pdf2);
                    ImageView type_pdf3 = (ImageView) view.findViewById(R.id.type_pdf3);
                    ImageView type_pdf4 = (ImageView) view.findViewById(R.id.type_pdf4);
                    ImageView type_free1 = (ImageView) view.findViewById(R.id.type_free1);
                    ImageView type_free2 = (ImageView) view.findViewById(R.id.type_free2);
                    ImageView type_free3 = (ImageView) view.findViewById(R.id.type_free3);
                    ImageView type_free4 = (ImageView) view.findViewById(R.id.type_free4);
                    cellHolder.tagsView = (ViewFixedTags) view;
                    // The holder goes in a keyed tag because the plain tag is set to the book id
                    // on each bind and foot_tag to the entity.
                    cellHolder.tagsView.setTag(R.string.foot_grid_tag, cellHolder);
                } else {
                    view = convertView;
                    cellHolder = (ItemViewHolder2) convertView.getTag(R.string.foot_grid_tag);
                }
                ReadHistoryEntity entity = (ReadHistoryEntity) this.items.get(position);
                // Replaced on every bind, so a recycled cell always carries the id of the book it
                // now shows.
                cellHolder.tagsView.setTag(entity.bookId);
                // A recycled cell may keep visibility from an earlier binding, so the folder view
                // is hidden and the book view restored before filling.
                if (cellHolder.extraView.getVisibility() == View.VISIBLE) {
                    cellHolder.extraView.setVisibility(View.GONE);
                }
                if (cellHolder.audioLayout.getVisibility() == View.GONE) {
                    cellHolder.audioLayout.setVisibility(View.VISIBLE);
                }
                ImageView coverImg = cellHolder.picImage;
                // The take-off background is used only when takeOffFlag is "1" and reserve2 is not
                // "1"; every other case loads the normal cover.
                if (TextUtils.isEmpty(entity.reserve2) || !"1".equals(entity.reserve2)) {
                    if (TextUtils.isEmpty(entity.takeOffFlag) || !"1".equals(entity.takeOffFlag)) {
                        loadCover(entity, coverImg);
                    } else {
                        coverImg.setImageResource(R.drawable.bf_takeoff_book_bg);
                    }
                } else {
                    loadCover(entity, coverImg);
                }
                cellHolder.titleText.setText(entity.bookName);
                // Layout params are applied on each bind, and all four views share the one
                // itemLayoutParams instance.
                cellHolder.rootView.setVisibility(View.GONE);
                cellHolder.videoLayout.setLayoutParams(this.itemLayoutParams);
                cellHolder.picImage.setLayoutParams(this.itemLayoutParams);
                cellHolder.audioLayout.setLayoutParams(this.itemLayoutParams);
                cellHolder.playImage.setLayoutParams(this.itemLayoutParams);
                cellHolder.gifImage.setVisibility(View.GONE);
                // The type_free marker appears only for books not bought (isBuy not "1") whose
                // read_policy is time_limited or day_limited; a pdf hides it again just below.
                if (!TextUtils.isEmpty(entity.isBuy) && "1".equals(entity.isBuy)) {
                    cellHolder.footerView.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(entity.read_policy) && ("time_limited".equals(entity.read_policy) || "day_limited".equals(entity.read_policy))) {
                    cellHolder.footerView.setVisibility(View.VISIBLE);
                } else {
                    cellHolder.footerView.setVisibility(View.GONE);
                }
                // This check ignores case, but the download branch below matches only lower-case
                // pdf. A type of PDF therefore gets the pdf marker, while its download overlay is
                // just made invisible.
                if ("pdf".equalsIgnoreCase(entity.bookType)) {
                    cellHolder.thumbImage.setVisibility(View.VISIBLE);
                    cellHolder.footerView.setVisibility(View.GONE);
                } else {
                    cellHolder.thumbImage.setVisibility(View.GONE);
                }
                view.setTag(R.string.foot_tag, entity);
                if ("pdf".equals(entity.bookType)) {
                    // A pdf not yet downloaded shows the download icon with an empty ring. A
                    // downloaded one sets the overlay INVISIBLE, which keeps its space.
                    if (!entity.isDownLoadEd) {
                        showDownloadIcons(cellHolder.tagsView);
                        cellHolder.rootView.setVisibility(View.GONE);
                        break;
                    } else {
                        if (cellHolder.tagsView != null) {
                            View localFile = cellHolder.tagsView.findViewById(R.id.download_book_view);
                            if (localFile != null) {
                                localFile.setVisibility(View.INVISIBLE);
                                break;
                            }
                        }
                        break;
                    }
                } else {
                    cellHolder.textLayout.setVisibility(View.INVISIBLE);
                    break;
                }
            // Every mode other than 0 binds BookEntity list rows here; each path in case 0 breaks
            // before this label.
            default:
                BookItemHolder viewHolder = null;
                View rowView = convertView;
                if (convertView == null) {
                    rowView = LayoutInflater.from(this.mContext).inflate(R.layout.read_book_list_item, (ViewGroup) null);
                    viewHolder = new BookItemHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.rl_book_list_layout);
                    viewHolder.cover = (ImageView) rowView.findViewById(R.id.book_icon_foot);
                    viewHolder.title = (TextView) rowView.findViewById(R.id.book_name_foot);
                    viewHolder.subtitle = (TextView) rowView.findViewById(R.id.book_autor);
                    viewHolder.actionIcon = (ImageView) rowView.findViewById(R.id.type_pdf);
                    viewHolder.badge = (ImageView) rowView.findViewById(R.id.image_bg);
                    viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.foot_progress);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (BookItemHolder) convertView.getTag();
                }
                BookEntity item = (BookEntity) this.items.get(position);
                // The pdf marker is shown or hidden according to each row's type, since rows are
                // recycled.
                if ("pdf".equals(item.bookType)) {
                    viewHolder.actionIcon.setVisibility(View.VISIBLE);
                } else if (viewHolder.actionIcon.getVisibility() == View.VISIBLE) {
                    viewHolder.actionIcon.setVisibility(View.GONE);
                }
                String coverUrl = item.bookImage;
                // Casts imageCache to BitmapLoaderBase, which holds only when the constructor ran with mode 1.
                if (coverUrl != null) {
                    ((BitmapLoaderBase) this.imageCache).displayImage(coverUrl, viewHolder.cover, null);
                }
                // A null title or author skips setText, leaving whatever text the view already
                // holds.
                String coverTitle = item.bookName;
                if (coverTitle != null) {
                    viewHolder.title.setText(coverTitle);
                }
                String bookAuthor = item.bookAuthor;
                if (bookAuthor != null) {
                    viewHolder.subtitle.setText(bookAuthor);
                }
                // The cover and badge share the cell size; the progress bar takes mLinearParams
                // only when that field is set.
                if (this.itemLayoutParams != null) {
                    viewHolder.cover.setLayoutParams(this.itemLayoutParams);
                    viewHolder.badge.setLayoutParams(this.itemLayoutParams);
                }
                if (this.mLinearParams != null) {
                    viewHolder.progressBar.setLayoutParams((RelativeLayout.LayoutParams) this.mLinearParams);
                }
                // read_progress is parsed as a float and truncated to an int, so "37.8" shows 37.
                // A non-numeric value is logged and shows 0. A null value takes the branch below,
                // which parses the literal "0" and also shows 0.
                if (item.read_progress != null) {
                    String read_progress2 = item.read_progress;
                    float readProgress = 0.0f;
                    try {
                        if (!TextUtils.isEmpty(read_progress2)) {
                            readProgress = Float.valueOf(read_progress2).floatValue();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    viewHolder.progressBar.setProgress((int) readProgress);
                } else {
                    String progress = "0";
                    float readProgress2 = 0.0f;
                    try {
                        if (!TextUtils.isEmpty(progress)) {
                            readProgress2 = Float.valueOf(progress).floatValue();
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    viewHolder.progressBar.setProgress((int) readProgress2);
                }
                // A new listener is built on each bind with code 7, this adapter and the row's
                // BookEntity.
                viewHolder.container.setOnClickListener(new ItemClickListener(7, this, item));
                return rowView;
        }
        // Only case 0 reaches here; the list branch returns rowView directly.
        return view;
    }
}
