/*
 * Dialog button handler for TextPlayerActivity: mode 0 only closes the dialog, and any other mode
 * saves the first note of isliList and queues its media for download. The note is stored through
 * DatabaseManager, and a DownLoadFileEntity built from the note and the read history is passed to
 * DownloadManager. The cache icon is then set from the stored download state.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import app.audio.StateStore;
import app.database.DatabaseManager;
import app.download2.DownloadManager;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import app.util.ToastUtils;

import java.util.List;

final class SaveNoteClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    final TextPlayerActivity activity;

    public SaveNoteClickListener(TextPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                return;
            default:
                {
                    TextPlayerActivity activity = this.activity;
                    List isliList = activity.isliList;
                    // Nothing is saved for a null or empty list, but the dialog is still dismissed
                    // below.
                    if (isliList != null && isliList.size() > 0) {
                        NotesEntity entity = activity.isliList.get(0);
                        // The list comes from StateStore, keyed by the note's prefix_code, and
                        // must be non-null because its size is read.
                        List list = StateStore.getInstance().getList(entity.prefix_code);
                        // position of the note in the stored list, -1 when absent
                        int index = 0;
                        boolean found;
                        // The increment runs after each comparison, so a match at element 0 leaves
                        // index 1 and a match at element k leaves k + 1; an empty list or no match
                        // gives -1.
                        do {
                            if (index >= list.size()) {
                                index = -1;
                                break;
                            }
                            found = entity.note_id.equals(((NotesEntity) list.get(index)).note_id);
                            index++;
                        } while (!found);
                        DownLoadFileEntity downloadFile = new DownLoadFileEntity();
                        downloadFile.fileId = entity.note_id;
                        downloadFile.downLoadUrl = entity.note_media_path;
                        downloadFile.fileType = entity.note_type;
                        downloadFile.bookId = entity.book_id;
                        downloadFile.prefix_code = entity.prefix_code;
                        downloadFile.version = entity.versionCode;
                        downloadFile.versionName = entity.versionName;
                        // The file name and position are set only when the note was found in the
                        // stored list.
                        if (index != -1) {
                            downloadFile.fileName = ToastUtils.getFileName(entity);
                            downloadFile.filePosition = index;
                        }
                        BookEntity readHistory = activity.readHistory;
                        // Book icon, name and author come from the read history when it exists;
                        // otherwise those fields keep their defaults.
                        if (readHistory != null) {
                            downloadFile.bookIcon = readHistory.bookImage;
                            downloadFile.bookName = readHistory.bookName;
                            downloadFile.bookAuthor = readHistory.bookAuthor;
                        }
                        DatabaseManager.getInstance().getDao5().saveNote(entity);
                        DownloadManager.getInstance().startDownload(downloadFile);
                        DownloadManager.getInstance().addCallback(activity.readListener);
                        // The icon follows the existing record found by prefix code and media
                        // path: state "2" shows the cached icon, any other state the caching icon,
                        // and no record the plain cache icon.
                        DownLoadFileEntity existing = activity.downLoadDao.findByPrefixAndUrl(entity.prefix_code,
                                activity.isliList.get(0).note_media_path);
                        if (existing != null) {
                            if (existing.fileDownLoadState.equals("2")) {
                                activity.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cached_icon, 0, 0);
                            } else {
                                activity.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_caching_icon, 0, 0);
                            }
                        } else {
                            activity.cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cache_icon, 0, 0);
                        }
                        ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
                    }
                    dialog.dismiss();
                    return;
                }
        }
    }
}
