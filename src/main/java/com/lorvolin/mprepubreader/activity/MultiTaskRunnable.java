/*
 * Groups unrelated jobs for several screens into one Runnable. The constructor's type picks the
 * job, and target must be of the class that job casts to, or run() throws ClassCastException. Type
 * 0 turns an AllIsliTarget's notes into downloads, type 1 saves a FileChooserActivity selection to
 * the book database, and type 7 groups the device's JPEG and PNG images by folder for
 * TakePhotoActivity. The other types make small view changes on their own screens. Types 0 and 1
 * route their toasts and view toggles through the application's Handler instead of touching views
 * directly.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.database.DatabaseManager;
import app.download2.DownloadManager;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioWidget;

import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runnable that runs one of several tasks, selected by an integer type.
 */
final class MultiTaskRunnable implements Runnable {

    public final int type;
    final Object target;

    public MultiTaskRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                AllIsliTarget allIsliTarget = (AllIsliTarget) target;
                // progressCount counts the notes queued in this run, and its final value picks
                // which path the code after the loop takes.
                allIsliTarget.progressCount = 0;
                for (int i = 0; i < allIsliTarget.notesList.size(); i++) {
                    NotesEntity note = (NotesEntity) allIsliTarget.notesList.get(i);
                    DownLoadFileEntity entity = new DownLoadFileEntity();
                    entity.fileId = note.note_id;
                    // A type 4 note with an m3u8 path downloads that stream and takes
                    // m3u8_video_size as its size. Other notes use note_media_path and fileSize,
                    // and leave fileSize unset when that string is empty. A non-numeric size makes
                    // Long.valueOf throw NumberFormatException, which ends run().
                    if (!note.note_type.equals("4") || android.text.TextUtils.isEmpty(note.m3u8_path)) {
                        entity.downLoadUrl = note.note_media_path;
                        if (!android.text.TextUtils.isEmpty(note.fileSize)) {
                            entity.fileSize = Long.valueOf(note.fileSize);
                        }
                    }
                    else {
                        entity.downLoadUrl = note.m3u8_path;
                        entity.fileSize = Long.valueOf(note.m3u8_video_size);
                    }
                    entity.fileType = note.note_type;
                    // Notes of type 5 or 6 are never queued, and neither is a note whose file name
                    // comes back as (OTHER).
                    if (!entity.fileType.equals("5") && !entity.fileType.equals("6")) {
                        entity.fileName = ToastUtils.getFileName(note);
                        if ("(OTHER)".equals(entity.fileName)) {
                            continue;
                        }
                        entity.prefix_code = note.prefix_code;
                        entity.bookIcon = note.note_media_cover;
                        entity.bookName = note.book_name;
                        entity.version = note.versionCode;
                        entity.versionName = note.versionName;
                        entity.filePosition = note.filePosition;
                        // Only notes priced at zero or less are saved through getDao5 and started;
                        // a priced note is skipped and not counted.
                        if (Float.valueOf(note.price) <= 0.0f) {
                            allIsliTarget.progressCount++;
                            DatabaseManager.getInstance().getDao5().saveNote(note);
                            DownloadManager.getInstance().startDownload(entity);
                        }
                    }
                }
                // The first note is read only when notesList is non-empty; otherwise it is null.
                NotesEntity notesEntity = allIsliTarget.notesList.isEmpty() ? null : (NotesEntity) allIsliTarget.notesList.get(0);
                // When at least one note was queued, downloadEntity is filled from the first note
                // even if that note was itself skipped: for notes [priced A, free B], B is queued
                // but downloadEntity describes A. The handler then gets retryCount as the message
                // code.
                if (notesEntity != null) {
                    if (allIsliTarget.progressCount > 0) {
                        allIsliTarget.downloadEntity.fileId = notesEntity.note_id;
                        if (notesEntity.note_type.equals("4") && !android.text.TextUtils.isEmpty(notesEntity.m3u8_path)) {
                            allIsliTarget.downloadEntity.downLoadUrl = notesEntity.m3u8_path;
                            allIsliTarget.downloadEntity.fileSize = Long.valueOf(notesEntity.m3u8_video_size);
                        } else {
                            allIsliTarget.downloadEntity.downLoadUrl = notesEntity.note_media_path;
                            if (!android.text.TextUtils.isEmpty(notesEntity.fileSize)) {
                                allIsliTarget.downloadEntity.fileSize = Long.valueOf(notesEntity.fileSize);
                            }
                        }
                        allIsliTarget.downloadEntity.fileType = notesEntity.note_type;
                        allIsliTarget.downloadEntity.bookId = "";
                        allIsliTarget.downloadEntity.prefix_code = notesEntity.prefix_code;
                        allIsliTarget.downloadEntity.bookIcon = notesEntity.note_media_cover;
                        allIsliTarget.downloadEntity.bookName = notesEntity.book_name;
                        allIsliTarget.downloadEntity.version = notesEntity.versionCode;
                        allIsliTarget.downloadEntity.versionName = notesEntity.versionName;
                        allIsliTarget.downloadEntity.fileName = ToastUtils.getFileName(notesEntity);
                        allIsliTarget.downloadEntity.filePosition = 0;
                        allIsliTarget.handler.sendEmptyMessage(allIsliTarget.retryCount);
                    } else {
                        // ToastRunnable 0 is posted when the list had notes but none was queued,
                        // and ToastRunnable 1 when the list is empty.
                        MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 0));
                    }
                } else {
                    MPREpubReader.getInstance().getHandler().post(new ToastRunnable(this, 1));
                }
                break;
            }
            case 1: {
                // FileChooserToggleRunnable 0 is posted before the save and 1 after it, whether or
                // not anything was saved.
                MPREpubReader.getInstance().getHandler().post(new FileChooserToggleRunnable(this, 0));
                FileChooserActivity fileChooserActivity = (FileChooserActivity) target;
                // The book DAO is fetched once and kept. historyToAdd is reused but cleared, so
                // entries from an earlier run are not saved again.
                if (fileChooserActivity.historyManager == null) {
                    fileChooserActivity.historyManager = DatabaseManager.getInstance().getBookDao();
                }
                if (fileChooserActivity.historyToAdd == null) {
                    fileChooserActivity.historyToAdd = new ArrayList();
                } else {
                    fileChooserActivity.historyToAdd.clear();
                }
                FileChooserActivity.addHistoryEntities(fileChooserActivity, fileChooserActivity.adapter.selectedItems);
                // Only when saveAll reports at least one saved entry does the code broadcast
                // updateDb, store a non-empty currentPath under book_path and close the chooser;
                // otherwise the screen stays open.
                if (fileChooserActivity.historyManager.saveAll(fileChooserActivity.historyToAdd) > 0) {
                    fileChooserActivity.sendBroadcast(new Intent("updateDb"));
                    if (!TextUtils.isEmpty(fileChooserActivity.currentPath)) {
                        fileChooserActivity.getApplication();
                        AppPrefs appPrefs = AppPrefs.getInstance();
                        String path = fileChooserActivity.currentPath;
                        appPrefs.getClass();
                        AppPrefs.getEditor().putString("book_path", path).commit();
                    }
                    fileChooserActivity.finish();
                }
                MPREpubReader.getInstance().getHandler().post(new FileChooserToggleRunnable(this, 1));
                break;
            }
            case 2: {
                IsliShowActivity analysisPage = (IsliShowActivity) this.target;
                // The page view is found by its position:N tag. When it is missing or is not an
                // AudioWidget, playerView is set to null and nothing plays.
                View viewWithTag = analysisPage.viewPager.findViewWithTag("position:" + analysisPage.position);
                if (viewWithTag == null || !(viewWithTag instanceof AudioWidget)) {
                    analysisPage.playerView = null;
                    break;
                } else {
                    AudioWidget widget = (AudioWidget) viewWithTag;
                    analysisPage.playerView = widget;
                    widget.startPlayback();
                    break;
                }
            }
            case 3: {
                // The receiver's host must be a MyAppSettingActivity; it is marked logged in and
                // its exitLayout is shown.
                ActivityBroadcastReceiver callback = (ActivityBroadcastReceiver) this.target;
                ((MyAppSettingActivity) callback.host).loggedIn = true;
                ((MyAppSettingActivity) callback.host).exitLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                PDFReadActivity pdfReadActivity = (PDFReadActivity) this.target;
                // Nothing happens while pageText is null.
                if (pdfReadActivity.pageText != null) {
                    pdfReadActivity.pageText.setVisibility(View.GONE);
                    pdfReadActivity.tapHelper.exitFullscreen();
                    break;
                } else {
                    return;
                }
            }
            case 5: {
                PrivateMessageActivity privateMessageActivity2 = (PrivateMessageActivity) this.target;
                privateMessageActivity2.messageAdapter.notifyDataSetChanged();
                // After the refresh, the list selects its final row, at index count minus one.
                privateMessageActivity2.messageList.setSelection(privateMessageActivity2.messageAdapter.getCount() - 1);
                return;
            }
            case 6: {
                ((ReaderGestureListener) this.target).activity.refreshRenderer();
                break;
            }
            case 7: {
                TakePhotoActivity takePhotoActivity = (TakePhotoActivity) this.target;
                HashMap hashMap = new HashMap();
                // Queries MediaStore for JPEG and PNG images, newest date_modified first, and
                // reads each file path from the _data column.
                Cursor query = takePhotoActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type in(?, ?)", new String[]{"image/jpeg", "image/png"}, "date_modified desc");
                int columnIndex = query.getColumnIndex("_data");
                while (query.moveToNext()) {
                    String string = query.getString(columnIndex);
                    // Images are grouped by the bare name of their parent folder, so /a/Camera and
                    // /b/Camera share one list, and a path with no parent goes under root. Each
                    // list keeps the cursor's newest-first order.
                    File parentFile = new File(string).getParentFile();
                    String name = parentFile == null ? "root" : parentFile.getName();
                    ImageFile imageFile = new ImageFile();
                    imageFile.setPath(string);
                    if (!hashMap.containsKey(name)) {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(imageFile);
                        hashMap.put(name, arrayList);
                    } else {
                        ((List) hashMap.get(name)).add(imageFile);
                    }
                }
                query.close();
                // The finished map goes to TakePhotoActivity's handler as message 110.
                Message message = new Message();
                message.what = 110;
                message.obj = hashMap;
                takePhotoActivity.handler.sendMessage(message);
                return;
            }
            case 8: {
                // The target is a ClickListener2 whose activity is a TextPlayerActivity; it shows
                // a toast and sets txt_cached_icon as the top drawable of cacheImage.
                Toast.makeText((TextPlayerActivity) ((ClickListener2) this.target).activity, R.string.download_comple, Toast.LENGTH_SHORT).show();
                ((TextPlayerActivity) ((ClickListener2) this.target).activity).cacheImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.txt_cached_icon, 0, 0);
                return;
            }
            default: {
                ((WebViewBrowseActivity) this.target).webView.destroy();
                return;
            }
        }
    }
}
