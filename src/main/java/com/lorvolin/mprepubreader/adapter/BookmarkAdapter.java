/*
 * Binds reading-history entries to rows showing cover, title, author, reading progress, a download
 * ring, a select icon and a limited-policy tag, and carries out delete actions chosen from one
 * shared popup. Other classes set currentEntry and currentIndex, then showPopup opens the
 * DeleteBookPopupWindow. The popup holds this adapter as its DeleteCallback, so deleteBook,
 * deleteSelected and deleteLocalFiles all act on that same entry. updateDownloadProgress redraws a
 * visible row from download events and writes the byte counts back into the matching entry. When
 * removeItem empties the list, the hosting activity closes.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.AppPrefs;
import app.bookshelf.BookShelfFragment;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import app.database.ReaderTableDao;
import app.callback.DeleteCallback;
import app.bookclub.ReaderRequests;
import viewutil.DisplayUtils;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookShelfForderActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.CircleProgressBar;
import com.lorvolin.mprepubreader.widgets.nomal.DeleteBookPopupWindow;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookmarkAdapter extends BaseAdapter implements DeleteCallback {
    /**
     * Used for layouts, strings and broadcasts; removeItem casts it to BookShelfForderActivity
     * once the list is empty.
     */
    Context context;
    /**
     * The caller's own list, kept without a copy, with elements read as ReadHistoryEntity;
     * removeItem and updateDownloadProgress change it in place.
     */
    List entries;

    /**
     * Square cover loader of icon_content_width pixels that falls back to default_book_icon;
     * loadCover uses it only for entries whose isLocal is not "0".
     */
    private ImageLoader imageOptions;

    /**
     * The cell is a quarter of the screen's shorter side, in a 3:4 width-to-height ratio; the
     * layout params below are built once and shared by every row.
     */
    private int itemWidth;
    private int itemHeight;
    private FrameLayout.LayoutParams coverLayoutParams;
    private RelativeLayout.LayoutParams progressLayoutParams;

    /**
     * One popup shared by all rows; it reports the user's choice back through this adapter's
     * DeleteCallback methods.
     */
    private DeleteBookPopupWindow actionPopup;

    /**
     * Index in entries of the entry the popup acts on; deleteSelected and deleteBook pass it on as
     * the position to remove.
     */
    int currentIndex;

    /**
     * Entry the popup acts on; showPopup and every delete callback except deleteFolder dereference
     * it, so it must be set before they run.
     */
    ReadHistoryEntity currentEntry;

    /**
     * View the popup is centred over.
     */
    private View anchorView;

    /**
     * 构造方法
     *
     * @param context Context
     * @param entries List
     */

    public BookmarkAdapter(Context context, List entries, View viewContainer) {
        this.context = context;
        this.entries = entries;
        imageOptions = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        int width = CommonUtils
                .getDimensionPixelSize2(R.dimen.icon_content_width);
        imageOptions.setImageSize(width, width);
        imageOptions.setDefaultImage(R.drawable.default_book_icon);

        int screenHeight = DisplayUtils.getScreenHeight(MPREpubReader.getInstance());
        int deviceWidth = DisplayUtils.getScreenWidth(MPREpubReader.getInstance());
        // Example: on a 1080x1920 screen the shorter side is 1080, so cells are 270 px wide and
        // covers 270*4/3 = 360 px tall.
        itemWidth = Math.min(screenHeight, deviceWidth) / 4;
        itemHeight = (itemWidth * 4) / 3;
        coverLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // The reading bar spans the cell width at a fixed height of 10 px.
        progressLayoutParams = new RelativeLayout.LayoutParams(itemWidth, 10);
        actionPopup = new DeleteBookPopupWindow(this.context);
        // Registering this adapter is what routes the popup's delete choices to the callback
        // methods below.
        actionPopup.setCallback(this);
        anchorView = viewContainer;
    }

    /**
     * Rebinds the shared popup to the current entry's title, then shows it centred over anchorView
     * and 30 px down. A cloudFlag of "0" becomes isSyncCloud true; any other value, null included,
     * becomes false. A popup that is already showing gets its text rebound but is not shown again.
     */
    static void showPopup(BookmarkAdapter adapter, String cloudFlag) {
        boolean isSyncCloud = "0".equals(cloudFlag);
        adapter.actionPopup.bindDeleteText(-1, adapter.currentEntry.bookName, isSyncCloud);
        PopupWindow window = adapter.actionPopup;
        if (window != null) {
            if (!window.isShowing()) {
                adapter.actionPopup.showAtLocation(adapter.anchorView, Gravity.CENTER, 0, 30);
            }
        }
    }

    /**
     * A null v is ignored; otherwise v must contain a progress_layout view, since the result of
     * the lookup is used without a check.
     */
    public static void hideProgressLayout(View v) {
        if (v != null) {
            View progressLayout = v.findViewById(R.id.progress_layout);
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No bookImage gives the default icon. isLocal "0" uses the bitmap cached on the entry, or the
     * default if there is none. Any other isLocal value fetches bookImage through the image loader
     * by its resolved URL.
     */
    private void loadCover(ReadHistoryEntity item, ImageView coverImage) {
        if (!TextUtils.isEmpty(item.bookImage)) {
            if ("0".equals(item.isLocal)) {
                Bitmap cover = item.mConverIcon;
                if (cover != null) {
                    coverImage.setImageBitmap(cover);
                } else {
                    coverImage.setImageResource(R.drawable.default_book_icon);
                }
            } else {
                imageOptions.displayImage(DisplayUtils.getImageUrl(item.bookImage),
                        coverImage, null);
            }
        } else {
            coverImage.setImageResource(R.drawable.default_book_icon);
        }
    }

    /**
     * Inflates a row once and keeps its views in a FootBookHolder under report_tags. Reused rows
     * get the same holder back, so a visibility set in one branch below is cleared in the other
     * branch.
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        FootBookHolder holder;
        if (itemView == null) {
            ViewFixedTags tags = new ViewFixedTags(context);
            itemView = tags;
            tags.inflateLayout(R.layout.foot_popwindow_item);
            holder = new FootBookHolder();
            holder.rootView = itemView.findViewById(R.id.rootviews);
            holder.bookIcon = (ImageView) itemView
                    .findViewById(R.id.book_icon_foot);
            holder.author = (TextView) itemView.findViewById(R.id.book_autor);
            holder.bookName = (TextView) itemView.findViewById(R.id.book_name_foot);
            holder.comments = (TextView) itemView.findViewById(R.id.comments_foot);
            ImageView pdfTag = (ImageView) itemView.findViewById(R.id.type_pdf);
            holder.selectIcon = (TextView) itemView.findViewById(R.id.foot_select);
            holder.bookLayout = itemView.findViewById(R.id.booklayout);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.foot_progress);
            holder.bookView = itemView.findViewById(R.id.bookview);
            holder.freeTag = itemView.findViewById(R.id.type_free);
            holder.progressLayout = itemView.findViewById(R.id.progress_layout);
            holder.circleProgress = (CircleProgressBar) itemView.findViewById(R.id.progress_precent);
            tags.setTag(R.string.report_tags, holder);
        } else {
            holder = (FootBookHolder) itemView.getTag(R.string.report_tags);
        }

        final ReadHistoryEntity item = (ReadHistoryEntity) entries
                .get(position);

        holder.rootView.setTag(item.bookId);

        // bookView is shown again in case a reused row had it hidden.
        if (holder.bookView.getVisibility() == View.GONE) {
            holder.bookView.setVisibility(View.VISIBLE);
        }

        String bookName = item.bookName;
        String authorName = item.bookAuthor;
        holder.bookName.setText(bookName);
        holder.author.setText(authorName);
        String percent = item.readHistory;
        ProgressBar progressBar = holder.progressBar;
        float percentValue;
        // readHistory is a percentage string. Empty gives 0, and an unparsable value is logged and
        // also treated as 0. For example, "42.7" parses to 42.7 and the bar shows 42 after the int
        // cast.
        try {
            percentValue = TextUtils.isEmpty(percent) ? 0f : Float.valueOf(percent);
        } catch (Exception e) {
            e.printStackTrace();
            percentValue = 0f;
        }
        progressBar.setProgress((int) percentValue);
        holder.comments.setText(context.getString(R.string.reader_note));
        // The shared params resize each row's bar and cover to the cell size from the constructor;
        // progress_layout takes the cover's params so the two match in size.
        if (progressLayoutParams != null) {
            holder.progressBar.setLayoutParams(progressLayoutParams);
        }
        if (coverLayoutParams != null) {
            holder.bookIcon.setLayoutParams(coverLayoutParams);
            holder.progressLayout.setLayoutParams(coverLayoutParams);
        }
        // When only tolsize is positive the ring shows 0; when only currentSize is positive it
        // also shows 0.
        if (holder.progressLayout.getVisibility() == View.VISIBLE
                && (item.currentSize > 0 || item.tolsize > 0)) {
            holder.circleProgress.setVisibility(View.VISIBLE);
            // Example: currentSize 512 with tolsize 2048 gives 512/2048*100 = 25. The float cast
            // keeps a partial download from dividing down to 0 in integer arithmetic.
            int progressValue = item.tolsize > 0
                    ? (int) ((float) item.currentSize / item.tolsize * 100f) : 0;
            holder.circleProgress.setProgress(progressValue, 0);
        }


        ImageView coverImage = holder.bookIcon;

        // A reserve2 of "1" wins over takeOffFlag, so such an entry gets its real cover even when
        // it is flagged as taken off. Otherwise takeOffFlag "1" shows bf_takeoff_book_bg, and
        // every other entry loads its cover.
        if (!TextUtils.isEmpty(item.reserve2) && "1".equals(item.reserve2)) {
            loadCover(item, coverImage);
        } else if (!TextUtils.isEmpty(item.takeOffFlag)
                && "1".equals(item.takeOffFlag)) {
            coverImage.setImageResource(R.drawable.bf_takeoff_book_bg);
        } else {
            loadCover(item, coverImage);
        }
        // BookShelfFragment.needRefresh is a static flag read on every bind. While it is set, each
        // row shows its select icon, with a listener carrying this row's position and type 1.
        if (BookShelfFragment.needRefresh) {
            if (holder.selectIcon.getVisibility() == ViewGroup.GONE) {
                holder.selectIcon.setVisibility(ViewGroup.VISIBLE);
            }
            holder.selectIcon.setOnClickListener(new ItemClickListener3(this, position, 1));
        } else {
            if (holder.selectIcon.getVisibility() == View.VISIBLE) {
                holder.selectIcon.setVisibility(View.GONE);
            }
        }
        // The tag shows only for time_limited or day_limited entries whose isBuy is not "1"; every
        // other case hides it, which also clears it on reused rows.
        if (!TextUtils.isEmpty(item.read_policy) && ("time_limited".equals(item.read_policy) || "day_limited".equals(item.read_policy))) {
            if (!TextUtils.isEmpty(item.isBuy) && "1".equals(item.isBuy)) {
                if (holder.freeTag.getVisibility() == View.VISIBLE) {
                    holder.freeTag.setVisibility(View.GONE);
                }
            } else {
                holder.freeTag.setVisibility(View.VISIBLE);
            }
        } else {
            holder.freeTag.setVisibility(View.GONE);
        }
        // Stores the whole entry on the row view under foot_fold_tag, so code holding only the row
        // can get back the bound entry.
        itemView.setTag(R.string.foot_fold_tag, item);
        // Each bind ends by hiding the progress_layout under rootView; updateDownloadProgress is
        // what makes that layout visible again while a download runs.
        hideProgressLayout(holder.rootView);
        return itemView;
    }

    /**
     * Redraws a single visible row from a download event without rebinding everything. States "2"
     * and "4" hide the overlay and ring and refresh the whole list. Any other state, or a null
     * item, makes progress_layout visible.
     */
    public void updateDownloadProgress(View itemView, DownLoadFileTable.FileEntity item) {
        if (itemView == null)
            return;
        CircleProgressBar bar = (CircleProgressBar) itemView
                .findViewById(R.id.progress_precent);
        View progressLayout = itemView.findViewById(R.id.progress_layout);
        if (item != null) {
            String state = item.fileDownLoadState;
            if ("2".equals(state) || "4".equals(state)) {
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (bar.getVisibility() == View.VISIBLE) {
                    bar.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
                return;
            }
        }
        if (progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (bar == null || item == null) {
            return;
        }
        // fileSize must parse as a long, or the call throws NumberFormatException; only
        // fileLoadSize falls back to 0 when it fails to parse.
        long totalLength = Long.parseLong(item.fileSize);
        try {
            totalLength = Long.parseLong(item.fileLoadSize);
        } catch (Exception e) {
            e.printStackTrace();
            totalLength = 0;
        }
        long fileSize = Long.parseLong(item.fileSize);
        // Example: fileLoadSize 300 of fileSize 1200 gives 300/1200*100 = 25; a fileSize of 0 or
        // less gives 0.
        int progress = fileSize > 0 ? (int) ((float) totalLength / fileSize * 100F) : 0;

        bar.setProgress(progress, 0);

        // The byte counts go into the first entry whose bookId equals fileId, so the next getView
        // draws the same ring. The labelled break stops after that match, and a missing match
        // leaves entries unchanged.
        foo: {
            for (int i = 0; i < entries.size(); i++) {
                ReadHistoryEntity temp = (ReadHistoryEntity) entries.get(i);
                if (item.fileId.equals(temp.bookId)) {
                    temp.currentSize = totalLength;
                    temp.tolsize = Long.parseLong(item.fileSize);
                    break foo;
                }
            }
        }
        return;
    }

    @Override
    public int getCount() {
        // A null entries list reports zero rows instead of throwing.
        if (entries != null && entries.size() > 0) {
            return entries.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be in range.
        if (entries != null && entries.size() > 0) {
            return entries.get(position);
        }
        return null;
    }

    @Override
    public void deleteFolder() {
        // A folder's contents hold no nested folders, so there is nothing to delete here.
    }

    /**
     * Removes the current entry from the database and the list with isLocal true, so its license
     * record is kept, then broadcasts updateDb.
     */
    @Override
    public void deleteSelected(boolean isChecked) {
        String bookId = currentEntry.bookId;
        //删除本地
        removeItem(currentIndex, bookId, true);
        //更新本地书架
        context.sendBroadcast(new Intent("updateDb"));
    }

    /**
     * Deletes by bookId but removes by pos, so pos must be the index of that same entry. An empty
     * bookId leaves everything untouched, and isLocal false also drops the license record.
     */
    public void removeItem(int pos, String bookId, boolean isLocal) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        //删除数据库
        if (!isLocal) {
            ReaderTableDao readerTable = DatabaseManager.getInstance()
                    .getLicenseDao();
            readerTable.deleteLicense(bookId);
        }
        FootprintDao footTable = DatabaseManager.getInstance()
                .getBookDao();
        footTable.deleteByBookId(bookId);
        //清除设置
        clearSettings();
        entries.remove(pos);
        //更新界面
        notifyDataSetChanged();
        // Once the last entry is gone, the activity broadcasts updateDb and finishes. context must
        // be a BookShelfForderActivity here, or the cast throws ClassCastException.
        if (this.entries.size() == 0) {
            BookShelfForderActivity activity = (BookShelfForderActivity) this.context;
            if (activity != null) {
                activity.sendBroadcast(new Intent("updateDb"));
                activity.finish();
            }
        }
    }


    @Override
    public void deleteBook() {
        // These values are copied before the asynchronous request, so the callback gets the id and
        // index that were current when it was sent, even if the fields change later.
        String inforid = currentEntry.readHostotyId;
        final String bookId = currentEntry.bookId;
        final int pos = currentIndex;

        // Without a history id or a book id, no request is sent.
        if (TextUtils.isEmpty(inforid) || TextUtils.isEmpty(bookId)) {
            return;
        }
        // The body is {"p_version":"1","user_id":...,"footprints":[historyId]}; a failure while
        // building or sending it is only logged.
        final JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("p_version", "1");
            jsonParams.put("user_id",
                    AppPrefs.getInstance().getUserId());
            JSONArray bookArray = new JSONArray();
            bookArray.put(inforid);
            jsonParams.put("footprints", bookArray);
            ReaderRequests.getInstance().deleteFootprints(
                    jsonParams,
                    new NoteOperationCallback(this, bookId,
                            pos, 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteLocalFiles() {
        // Looks up the current user's download record for the book and deletes the file at its
        // save path if that file exists. A missing DAO, record or path means nothing is deleted,
        // and a failed delete is ignored.
        String bookId = currentEntry.bookId;
        ReaderTableDao readerDao = DatabaseManager.getInstance().getDownloadFileDao();
        if (readerDao != null) {
            DownLoadFileTable.FileEntity item = readerDao.getDownloadFileDetails(bookId,
                    AppPrefs.getInstance().getUserId());
            if (item != null && item.fileSavePath != null) {
                File localFile = new File(item.fileSavePath);
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }
    }



    /**
     * 清除设置
     */
    public void clearSettings() {
        // Both editors target the preferences named epubreader_setting, so each clear wipes every
        // key there; commit writes synchronously.
        SharedPreferences pre2 = MPREpubReader.getInstance().getSharedPreferences(
                "epubreader_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = MPREpubReader.getInstance().getSharedPreferences(
                "epubreader_setting", Context.MODE_APPEND).edit();
        editor2.clear();
        editor2.commit();
        SharedPreferences.Editor editor3 = pre2.edit();
        editor3.clear();
        editor3.commit();
    }
}
