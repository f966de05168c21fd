/*
 * Binds shelf entries (ReadHistoryEntity) to grid cells. A plain entry gets its cover, name,
 * reading progress and badges. An entry with view_type "2" and a non-empty mFolder gets up to four
 * child covers and the folder name. Cell size is worked out once from the screen in the
 * constructor and shared by every cell through one LayoutParams object. For pdf entries,
 * updateDownloadProgress draws live progress into a cell and copies the sizes onto the matching
 * entity, so a later getView of that row redraws the same percentage. The items list belongs to
 * the caller, and removeItem and insertItem change it without notifying the grid.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.CircleProgressBar;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;
import app.bookshelf.BookShelfFragment;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public final class BookshelfAdapter extends BaseAdapter {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Holds the BookShelfFragment given to the constructor, not the activity, through a weak
     * reference so the adapter does not keep it reachable.
     */
    WeakReference activityRef;
    /**
     * Raw list shared with the caller; getView, isBookAt and updateDownloadProgress cast entries
     * to ReadHistoryEntity, so anything else added through insertItem fails when it is cast.
     */
    List items;
    private Context context;
    private ImageLoader imageLoader;
    private FrameLayout.LayoutParams coverLayoutParams;
    private int itemWidth;
    private int itemHeight;
    /**
     * Prefix put before the reading percentage, read once from resources.
     */
    private String readedLabel;

    public BookshelfAdapter(BookShelfFragment fragment, FragmentActivity activity, List items) {
        this.context = activity;
        this.items = items;
        // Built on the application object with a size of 0 by 0, then given the icon dimension as
        // its size and the default cover on the next two lines.
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        int iconSize = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        this.imageLoader.setImageSize(iconSize, iconSize);
        this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
        // A quarter of the shorter screen side, so cells keep one size in either orientation; on a
        // 1080 by 1920 screen this is 270 wide and, at the 4:3 ratio below, 360 tall.
        this.itemWidth = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
        this.itemHeight = this.itemWidth * 4 / 3;
        // This one params object is set on several views of every cell, so changing it resizes all
        // of them at once.
        this.coverLayoutParams = new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight);
        this.activityRef = new WeakReference(fragment);
        this.readedLabel = CommonUtils.getStringResource(R.string.readed_book);
    }

    /**
     * Only views that are currently VISIBLE become GONE; an INVISIBLE view is left as it is.
     */
    private static void hideViews(ImageView first, ImageView second) {
        if (first.getVisibility() == View.VISIBLE) first.setVisibility(View.GONE);
        if (second.getVisibility() == View.VISIBLE) second.setVisibility(View.GONE);
    }

    /**
     * A reserve2 of "1" wins over a takeOffFlag of "1". The takeoff background is shown only when
     * takeOffFlag is "1" and reserve2 is not, and every other case loads the book's cover.
     */
    private void setCoverImage(ReadHistoryEntity entity, ImageView view) {
        if (!TextUtils.isEmpty(entity.reserve2) && "1".equals(entity.reserve2)) {
            loadBookImage(entity, view);
        } else if (!TextUtils.isEmpty(entity.takeOffFlag) && "1".equals(entity.takeOffFlag)) {
            view.setImageResource(R.drawable.bf_takeoff_book_bg);
        } else {
            loadBookImage(entity, view);
        }
    }

    /**
     * An empty bookImage always gives the default icon. When isLocal is "0", the bitmap already
     * held in mConverIcon is used, with the default icon if it is null. Any other isLocal value
     * loads the URL built from bookImage through the shared imageLoader.
     */
    private void loadBookImage(ReadHistoryEntity entity, ImageView view) {
        if (!TextUtils.isEmpty(entity.bookImage)) {
            if ("0".equals(entity.isLocal)) {
                Bitmap icon = entity.mConverIcon;
                if (icon != null) view.setImageBitmap(icon);
                else view.setImageResource(R.drawable.default_book_icon);
            } else {
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(entity.bookImage), view, null);
            }
        } else {
            view.setImageResource(R.drawable.default_book_icon);
        }
    }

    public static void setLoadingVisible(View root, boolean visible) {
        if (root != null) {
            ProgressBar progressBar = root.findViewById(R.id.load_private_key);
            if (visible) progressBar.setVisibility(View.GONE);
            else progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a folder slot's two badges. The first shows for a bookType of "pdf" in any letter case.
     * The second shows only for a time_limited or day_limited read_policy whose isBuy is not "1".
     */
    private static void updateBadges(ReadHistoryEntity entity, ImageView badge, ImageView typeIcon) {
        if ("pdf".equalsIgnoreCase(entity.bookType)) {
            badge.setVisibility(View.VISIBLE);
        } else if (badge.getVisibility() == View.VISIBLE) {
            badge.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(entity.read_policy) && ("time_limited".equals(entity.read_policy) || "day_limited".equals(entity.read_policy))) {
            if (!TextUtils.isEmpty(entity.isBuy) && "1".equals(entity.isBuy))
                typeIcon.setVisibility(View.GONE);
            else
                typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a cell's download area to its starting look: area and icon visible, and the circle
     * at 0 with a second argument of -1. A null root or a view that is not found is skipped.
     */
    public static void resetDownloadState(View root) {
        if (root != null) {
            View downloadView = root.findViewById(R.id.download_book_view);
            if (downloadView != null) downloadView.setVisibility(View.VISIBLE);
            ImageView typeIcon = root.findViewById(R.id.download_icon);
            if (typeIcon != null) typeIcon.setVisibility(View.VISIBLE);
            CircleProgressBar progressBar = root.findViewById(R.id.progress_precent);
            if (progressBar != null) progressBar.setProgress(0, -1);
        }
    }

    /**
     * Does nothing unless root is non-null, the cell has the circle view and fileEntity is
     * non-null. Besides drawing, it stores the parsed sizes on the entry whose bookId equals
     * fileId, and getView reads them back when the row is bound again.
     */
    public final void updateDownloadProgress(View root, DownLoadFileTable.FileEntity fileEntity) {
        if (root != null) {
            CircleProgressBar circleProgressBar = root.findViewById(R.id.progress_precent);
            ImageView typeIcon = root.findViewById(R.id.download_icon);
            View downloadView = root.findViewById(R.id.download_book_view);
            if (circleProgressBar != null && fileEntity != null) {
                if (downloadView != null) downloadView.setVisibility(View.VISIBLE);
                if (typeIcon != null) typeIcon.setVisibility(View.GONE);
                // fileSize must parse as a long; unlike fileLoadSize it has no catch, so a bad
                // value throws out of this method before the progress is drawn or stored.
                long totalSize = Long.parseLong(fileEntity.fileSize);
                // If fileLoadSize does not parse, the download counts as not started, at 0%.
                long currentSize = 0;
                try {
                    currentSize = Long.parseLong(fileEntity.fileLoadSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Worked in float, and a totalSize of 0 shows 0 rather than dividing by it; e.g.
                // 512 of 2048 bytes gives 25.
                int percentage = totalSize > 0L ? (int) ((float) currentSize / (float) totalSize * 100.0F) : 0;
                circleProgressBar.setProgress(percentage, 0);

                // Only the first entry with a matching bookId is updated; if none matches, the
                // sizes are drawn but not kept.
                for (int i = 0; i < this.items.size(); ++i) {
                    ReadHistoryEntity entity = (ReadHistoryEntity) this.items.get(i);
                    if (fileEntity.fileId.equals(entity.bookId)) {
                        entity.currentSize = currentSize;
                        entity.tolsize = totalSize;
                        return;
                    }
                }
            }
        }
    }

    /**
     * True only when the entry at position has view_type "0". A position at or past the end gives
     * false, while a negative one reaches List.get and throws.
     */
    public final boolean isBookAt(int position) {
        return this.items != null && this.items.size() > position ? "0".equals(((ReadHistoryEntity) this.items.get(position)).view_type) : false;
    }

    /**
     * Changes the shared list directly and does not call notifyDataSetChanged.
     */
    public final void removeItem(int position) {
        this.items.remove(position);
    }

    /**
     * Puts an entry back at position; the grid uses it with removeItem to move a dragged book.
     */
    public final void insertItem(int position, Object item) {
        this.items.add(position, item);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return this.items != null && this.items.size() > 0 ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Null for a null or empty list; on a non-empty list an out-of-range position throws from
        // List.get.
        return this.items != null && this.items.size() > 0 ? this.items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so it changes when entries are removed or moved.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileItemViewHolder holder;
        // A new cell wraps the inflated layout in ViewFixedTags and keeps its holder under the
        // foot_grid_tag key. This leaves the plain tag free for the book id set below.
        if (convertView == null) {
            ViewFixedTags rootView = new ViewFixedTags(this.context);
            convertView = rootView;
            rootView.inflateLayout(R.layout.foot_adapter_item);

            FileItemViewHolder h = new FileItemViewHolder();

            h.coverImage = convertView.findViewById(R.id.book_icon_foot);
            h.nameText = convertView.findViewById(R.id.book_name_foot);
            ProgressBar loadingBar = convertView.findViewById(R.id.load_private_key);

            h.statusIcon = convertView.findViewById(R.id.type_pdf);
            h.typeIcon = convertView.findViewById(R.id.foot_select);
            h.selectorView = convertView.findViewById(R.id.booklayout);
            h.checkIcon = convertView.findViewById(R.id.image_bg);
            h.progressBar = convertView.findViewById(R.id.foot_progress);
            h.infoView = convertView.findViewById(R.id.bookview);

            h.detailView = convertView.findViewById(R.id.imagebg);
            h.bottomView = convertView.findViewById(R.id.type_free);
            ImageView downloadIcon = convertView.findViewById(R.id.download_icon);
            h.sizeText = convertView.findViewById(R.id.read_history_text);
            h.divider = convertView.findViewById(R.id.history_progerss);
            h.actionView = convertView.findViewById(R.id.download_book_view);
            h.circleProgress = convertView.findViewById(R.id.progress_precent);
            h.overlayView = convertView.findViewById(R.id.folder_view);

            // The four folder cover slots in order, each paired with one badge from type_pdf1 to
            // type_pdf4 and one from type_free1 to type_free4.
            h.pauseIcon = convertView.findViewById(R.id.first_image);
            h.retryIcon = convertView.findViewById(R.id.second_image);
            h.cancelIcon = convertView.findViewById(R.id.three_image);
            h.openIcon = convertView.findViewById(R.id.four_image);

            h.badgeIcon = convertView.findViewById(R.id.type_pdf1);
            h.startIcon = convertView.findViewById(R.id.type_pdf2);
            h.stopIcon = convertView.findViewById(R.id.type_pdf3);
            h.deleteIcon = convertView.findViewById(R.id.type_pdf4);

            h.editIcon = convertView.findViewById(R.id.type_free1);
            h.moreIcon = convertView.findViewById(R.id.type_free2);
            h.lockIcon = convertView.findViewById(R.id.type_free3);
            h.starIcon = convertView.findViewById(R.id.type_free4);

            h.tags = rootView;
            rootView.setTag(R.string.foot_grid_tag, h);
            holder = h;
        } else {
            holder = (FileItemViewHolder) convertView.getTag(R.string.foot_grid_tag);
        }

        ReadHistoryEntity entity = (ReadHistoryEntity) this.items.get(position);
        // Replaced on each bind, so a recycled cell carries the id of the entry it now shows.
        holder.tags.setTag(entity.bookId);

        // A view_type of "2" with an empty mFolder falls through to the single-book branch below.
        if ("2".equals(entity.view_type) && entity.mFolder.size() > 0) {
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.infoView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.divider.setVisibility(View.GONE);

            if (this.coverLayoutParams != null) {
                holder.overlayView.setLayoutParams(this.coverLayoutParams);
            }

            // A folder shows the covers of at most its first four books
            int max = Math.min(entity.mFolder.size(), 4);

            // Each pass fills slot i and hides any later slot that a recycled cell still shows; a
            // hidden slot is shown again only when a later pass reaches it. For a folder of two
            // books, pass 0 hides slots 1 to 3 and pass 1 shows slot 1 again, so slots 2 and 3
            // stay INVISIBLE with their badges GONE. Slot 0 is never hidden.
            for (int i = 0; i < max; ++i) {
                ReadHistoryEntity sub = entity.mFolder.get(i);
                if (i == 0) {
                    setCoverImage(sub, holder.pauseIcon);
                    updateBadges(sub, holder.badgeIcon, holder.editIcon);

                    // A slot's badges are set GONE only when the slot itself is found VISIBLE and
                    // made INVISIBLE.
                    if (holder.retryIcon.getVisibility() == View.VISIBLE) {
                        holder.retryIcon.setVisibility(View.INVISIBLE);
                        hideViews(holder.startIcon, holder.moreIcon);
                    }

                    if (holder.cancelIcon.getVisibility() == View.VISIBLE) {
                        holder.cancelIcon.setVisibility(View.INVISIBLE);
                        hideViews(holder.stopIcon, holder.lockIcon);
                    }

                    if (holder.openIcon.getVisibility() == View.VISIBLE) {
                        holder.openIcon.setVisibility(View.INVISIBLE);
                        hideViews(holder.deleteIcon, holder.starIcon);
                    }
                } else if (i == 1) {
                    setCoverImage(sub, holder.retryIcon);
                    updateBadges(sub, holder.startIcon, holder.moreIcon);

                    if (holder.retryIcon.getVisibility() == View.INVISIBLE) {
                        holder.retryIcon.setVisibility(View.VISIBLE);
                    }

                    if (holder.cancelIcon.getVisibility() == View.VISIBLE) {
                        holder.cancelIcon.setVisibility(View.INVISIBLE);
                        hideViews(holder.stopIcon, holder.lockIcon);
                    }

                    if (holder.openIcon.getVisibility() == View.VISIBLE) {
                        holder.openIcon.setVisibility(View.INVISIBLE);
                        hideViews(holder.deleteIcon, holder.starIcon);
                    }
                } else if (i == 2) {
                    setCoverImage(sub, holder.cancelIcon);
                    updateBadges(sub, holder.stopIcon, holder.lockIcon);

                    if (holder.cancelIcon.getVisibility() == View.INVISIBLE) {
                        holder.cancelIcon.setVisibility(View.VISIBLE);
                    }

                    if (holder.openIcon.getVisibility() == View.VISIBLE) {
                        holder.openIcon.setVisibility(View.INVISIBLE);
                        hideViews(holder.deleteIcon, holder.starIcon);
                    }
                } else if (i == 3) {
                    setCoverImage(sub, holder.openIcon);
                    updateBadges(sub, holder.deleteIcon, holder.starIcon);

                    if (holder.openIcon.getVisibility() == View.INVISIBLE) {
                        holder.openIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The folder's label comes from floderName, not from a child's bookName.
            holder.nameText.setText(entity.floderName);
        } else {
            holder.overlayView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.VISIBLE);
            this.setCoverImage(entity, holder.coverImage);
            holder.nameText.setText(entity.bookName);

            // Progress is shown unless the book is taken off (takeOffFlag "1") without a reserve2
            // of "1". This is the same rule setCoverImage uses to pick the takeoff background.
            if (TextUtils.isEmpty(entity.takeOffFlag) || !"1".equals(entity.takeOffFlag) ||
                    (!TextUtils.isEmpty(entity.reserve2) && "1".equals(entity.reserve2))) {
                String progressStr = entity.readHistory;
                ProgressBar progressBar = holder.progressBar;
                TextView sizeText = holder.sizeText;
                View divider = holder.divider;

                float progress;
                try {
                    // readHistory is parsed as a float; an empty or unparsable value becomes 0,
                    // which hides the bar, text and divider.
                    progress = !TextUtils.isEmpty(progressStr) ? Float.valueOf(progressStr) : 0.0F;
                } catch (Exception e) {
                    e.printStackTrace();
                    progress = 0.0F;
                }

                if (progress > 0.0F) {
                    progressBar.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    sizeText.setVisibility(View.VISIBLE);
                    // The bar gets the truncated value while the text keeps the float: "37.5"
                    // gives a bar at 37 and the label followed by "37.5%", and "40" shows as
                    // "40.0%".
                    progressBar.setProgress((int) progress);
                    sizeText.setText(this.readedLabel + progress + "%");
                } else {
                    progressBar.setVisibility(View.GONE);
                    sizeText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.sizeText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }

            // All four views take the shared params, so every single-book cell has the size set in
            // the constructor.
            holder.detailView.setLayoutParams(this.coverLayoutParams);
            holder.coverImage.setLayoutParams(this.coverLayoutParams);
            holder.infoView.setLayoutParams(this.coverLayoutParams);
            holder.checkIcon.setLayoutParams(this.coverLayoutParams);
        }

        // The static needRefresh flag on BookShelfFragment decides whether the select icon shows.
        // Its listener is replaced on each bind so it carries this row's position.
        if (BookShelfFragment.needRefresh) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setOnClickListener(new ItemClickListener3(this, position, 0));
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // The free-reading badge shows only for an unbought time_limited or day_limited book; the
        // pdf check below hides it again for pdf books.
        if (!TextUtils.isEmpty(entity.isBuy) && "1".equals(entity.isBuy)) {
            holder.bottomView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(entity.read_policy) && ("time_limited".equals(entity.read_policy) ||
                "day_limited".equals(entity.read_policy))) {
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setVisibility(View.GONE);
        }

        // Matched in any letter case here.
        if ("pdf".equalsIgnoreCase(entity.bookType)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        // The bound entity is stored on the cell under foot_tag, separate from the holder and the
        // book id.
        convertView.setTag(R.string.foot_tag, entity);

        if ("pdf".equals(entity.bookType)) {
            // A downloaded pdf hides its download area but keeps its space, because INVISIBLE is
            // used rather than GONE.
            if (entity.isDownLoadEd) {
                View rootView = holder.tags;
                if (rootView != null) {
                    View downloadView = rootView.findViewById(R.id.download_book_view);
                    if (downloadView != null) downloadView.setVisibility(View.INVISIBLE);
                }
            } else {
                // An undownloaded pdf starts from the reset look, then redraws any percentage that
                // updateDownloadProgress saved on the entity; 750 of 1000 bytes draws 75.
                resetDownloadState(holder.tags);
                holder.divider.setVisibility(View.GONE);
                // A tolsize of 0 with currentSize above 0 shows 0 rather than dividing by it.
                if (holder.actionView.getVisibility() == View.VISIBLE && (entity.currentSize > 0L || entity.tolsize > 0L)) {
                    holder.circleProgress.setVisibility(View.VISIBLE);
                    int percentage = entity.tolsize > 0L ? (int) ((float) entity.currentSize / (float) entity.tolsize * 100.0F) : 0;
                    holder.circleProgress.setProgress(percentage, 0);
                }
            }
        } else {
            // Entries whose bookType is not exactly "pdf" hide the download area.
            holder.actionView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
