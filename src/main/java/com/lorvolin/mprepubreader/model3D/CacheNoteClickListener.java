/*
 * Caches the first note of the activity's note list when a dialog button is clicked, unless the
 * listener was built with mode 0, which only dismisses the dialog. It finds the note's position by
 * matching its note_id in the StateStore list for its prefix code. It then fills a
 * DownLoadFileEntity from the note's fields, plus book details from readHistory when present. The
 * note is saved to the database, the download is started, the activity's download listener is
 * re-registered, and the cache button icon is set from the stored download state. The dialog is
 * dismissed on every path.
 */
package com.lorvolin.mprepubreader.model3D;

import android.content.DialogInterface;
import android.widget.Toast;

import app.audio.StateStore;
import app.database.DatabaseManager;
import app.download2.DownloadManager;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.util.List;

import app.util.ToastUtils;

final class CacheNoteClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    final ModelActivity activity;

    public CacheNoteClickListener(ModelActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int noteListPosition;
        // The pressed button in which is not read; only the mode fixed at construction picks the
        // branch.
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                return;
            default:
                // With a null or empty note list nothing is cached, but the dialog is still
                // dismissed below.
                if (activity.noteList != null && activity.noteList.size() > 0) {
                    NotesEntity notesEntity = (NotesEntity) activity.noteList.get(0);
                    List<NotesEntity> list = StateStore.getInstance().getList(notesEntity.prefix_code);
                    int I = 0;
                    // Linear search by note_id, with -1 marking a note not in the list; a match at
                    // index 2 gives position 3.
                    while (true) {
                        if (I < list.size()) {
                            if (notesEntity.note_id.equals(list.get(I).note_id)) {
                                // the stored position is one past the matching index
                                noteListPosition = I + 1;
                                break;
                            }
                            I++;
                        } else {
                            noteListPosition = -1;
                            break;
                        }
                    }
                    DownLoadFileEntity downLoadFileEntity = new DownLoadFileEntity();
                    downLoadFileEntity.fileId = notesEntity.note_id;
                    downLoadFileEntity.downLoadUrl = notesEntity.note_media_path;
                    downLoadFileEntity.fileType = notesEntity.note_type;
                    downLoadFileEntity.bookId = notesEntity.book_id;
                    downLoadFileEntity.prefix_code = notesEntity.prefix_code;
                    downLoadFileEntity.version = notesEntity.versionCode;
                    downLoadFileEntity.versionName = notesEntity.versionName;
                    // File name and position are set only for a note found in the list; otherwise
                    // they keep the entity's defaults.
                    if (noteListPosition != -1) {
                        downLoadFileEntity.fileName = ToastUtils.getFileName(notesEntity);
                        downLoadFileEntity.filePosition = noteListPosition;
                    }
                    if (activity.readHistory != null) {
                        downLoadFileEntity.bookIcon = activity.readHistory.bookImage;
                        downLoadFileEntity.bookName = activity.readHistory.bookName;
                        downLoadFileEntity.bookAuthor = activity.readHistory.bookAuthor;
                    }
                    DatabaseManager.getInstance().getDao5().saveNote(notesEntity);
                    DownloadManager.getInstance().startDownload(downLoadFileEntity);
                    // The callback is registered after startDownload, so events raised before
                    // registration would not reach the activity's listener. It is taken off first,
                    // so repeated caching keeps it registered once.
                    DownloadManager.getInstance().removeCallback(activity.downloadListener);
                    DownloadManager.getInstance().addCallback(activity.downloadListener);
                    // The download record is looked up by the note's prefix code and media url to
                    // choose the icon: state "2" gives cached_normal, any other state gives
                    // cache_ing_icon, and no record gives cache_single_pressed.
                    DownLoadFileEntity downloadedFile = activity.downloadManager.findByPrefixAndUrl(notesEntity.prefix_code, ((NotesEntity) activity.noteList.get(0)).note_media_path);
                    if (downloadedFile != null) {
                        if (downloadedFile.fileDownLoadState.equals("2")) {
                            activity.cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cached_normal, 0, 0);
                        } else {
                            activity.cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_ing_icon, 0, 0);
                        }
                    } else {
                        activity.cacheButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cache_single_pressed, 0, 0);
                    }
                    ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
                return;
        }
    }
}
