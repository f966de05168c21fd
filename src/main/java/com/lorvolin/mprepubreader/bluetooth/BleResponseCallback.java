/*
 * Handles the HTTP replies for one code, with mode choosing how the body is read: 0 for the book
 * mark lookup, 1 for the code's note targets, and any other value for a plain note list. A mode-0
 * reply with a book id saves the version, builds a reading history entry, and either opens the
 * downloaded PDF or shows the connected screen and starts the download. A status without a book id
 * goes on to service.requestBookInfo, while a non-zero return code or a failed request goes on to
 * service.loadNotes. Mode 1 filters targets by the service's appVersion before service.openNote.
 * Results are written into the service's shared fields pdfMark, readHistory and appVersion.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import download.ui.BookDownloadManager;
import app.download.DownloadManager;
import app.bluetooth.BluetoothEvent;
import http.HttpClient2;
import http.ResultCallback;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import app.audio.StateStore;

import com.lorvolin.mprepubreader.activity.PDFReadActivity;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class BleResponseCallback implements ResultCallback {
    /**
     * Picks the branch in onSuccess, onFail and onCancel; 0 and 1 have their own handling, and
     * anything else takes the default path.
     */
    public final int mode;
    final BleBluetoothService service;
    /**
     * The mode-0 and mode-1 branches take characters 6 to 15 of this code, so it needs at least 16
     * characters there.
     */
    final String code;

    public BleResponseCallback(BleBluetoothService service, String code, int mode) {
        this.mode = mode;
        this.service = service;
        this.code = code;

    }

    @Override
    public final void onSuccess(final String content) {
        switch (mode) {
            case 0: {
                PdfMarkEntity mPdfMark = null;
                JSONObject jsonObject = null;
                // A body that is not JSON leaves jsonObject null, so returnCode stays -1.
                try {
                    jsonObject = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // -1 stands for a missing return_code or an unparsable body; any value other than
                // 0 falls back to loadNotes.
                int returnCode = -1;
                if (jsonObject != null && !jsonObject.isNull("return_code")) {
                    returnCode = Integer.parseInt(jsonObject.optString("return_code"));
                }
                if (returnCode == 0) {
                    if (!TextUtils.isEmpty(content)) {
                        PdfMarkEntity parsedMark = new PdfMarkEntity();
                        try {
                            // The body is parsed again to read the status object; an absent or
                            // empty status leaves mPdfMark null.
                            JSONObject statusObj = new JSONObject(content).optJSONObject("status");
                            if (statusObj != null && statusObj.length() != 0) {
                                parsedMark.bookId = statusObj.optString("book_id");
                                parsedMark.bookName = statusObj.optString("book_name");
                                parsedMark.bookCover = statusObj.optString("book_cover");
                                parsedMark.bookAuthor = statusObj.optString("book_author");
                                parsedMark.bookType = statusObj.optString("book_type");
                                parsedMark.buy = statusObj.optString("is_buy");
                                parsedMark.free = statusObj.optString("is_free");
                                parsedMark.pageNumber = statusObj.optString("page_number");
                                parsedMark.sourceAreaXml = statusObj.optString("source_upload_xml");
                                parsedMark.isliId = statusObj.optString("source_id");
                                mPdfMark = parsedMark;
                            }
                        } catch (JSONException e) {
                            // If parsing throws, the partly filled mark is still kept.
                            e.printStackTrace();
                            mPdfMark = parsedMark;
                        }

                    }
                    service.pdfMark = mPdfMark;
                    // A null mark goes on and later shows the fail toast, because readHistory
                    // stays null. A mark with an empty bookId asks the service for book info
                    // instead.
                    if (service.pdfMark == null || !TextUtils.isEmpty(service.pdfMark.bookId)) {
                        if (service.pdfMark != null) {
                            service.pdfMark.isliCode = code;
                            AppPrefs.getSingleton();
                            // Stores service.appVersion under characters 6 to 15 of the code.
                            // commit() returns only after the write, so the value is in place
                            // before the reader opens.
                            String versionKey = code.substring(6, 16);
                            SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                            editor.putString(versionKey, service.appVersion);
                            editor.commit();
                        }
                        PdfMarkEntity markEntity = service.pdfMark;
                        ReadHistoryEntity historyEntity = null;
                        if (markEntity != null) {
                            // Maps the mark onto the history entry: book_cover becomes bookImage
                            // and page_number becomes read_progress.
                            historyEntity = new ReadHistoryEntity();
                            historyEntity.bookId = markEntity.bookId;
                            historyEntity.bookName = markEntity.bookName;
                            historyEntity.bookImage = markEntity.bookCover;
                            historyEntity.bookAuthor = markEntity.bookAuthor;
                            historyEntity.bookType = markEntity.bookType;
                            historyEntity.read_progress = markEntity.pageNumber;
                        }
                        service.readHistory = historyEntity;
                        BookDownloadManager bookDownloadManager = BookDownloadManager.getInstance();
                        // A null eventBus shows the fail toast even when a history entry exists.
                        if (service.readHistory != null && service.eventBus != null) {
                            service.eventBus.post(new BluetoothEvent("BLUETOOTH_OPEN_BOOK_EVENT", service.readHistory.bookName));
                            // A downloaded book opens right away, otherwise it is downloaded first
                            if (bookDownloadManager.isDownloaded(service.readHistory.bookId)) {
                                // Passes the code, version, history entry and mark to the reader
                                // in PREVIEW_MODE, started from the application with
                                // FLAG_ACTIVITY_NEW_TASK.
                                Intent intent = new Intent(service, PDFReadActivity.class);
                                intent.putExtra("isliCode", code);
                                intent.putExtra("version", service.appVersion);
                                intent.putExtra("mBookEntity", service.readHistory);
                                intent.putExtra("PdfMarkEntity", service.pdfMark);
                                intent.putExtra("mode", "PREVIEW_MODE");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                service.getApplication().startActivity(intent);
                            } else {
                                // Posted as a bare String rather than a BluetoothEvent.
                                service.eventBus.post("BLUETOOTH_CLOSE_READ_ACTIVITY_EVENT");
                                // Only the top activity of the top task is checked;
                                // BluetoothConnectedActivity is started only when it is not
                                // already there, so repeated tags do not stack it.
                                ActivityManager.RunningTaskInfo topTask = ((ActivityManager) service.getApplicationContext()
                                        .getSystemService("activity")).getRunningTasks(1).get(0);
                                topTask.topActivity.getShortClassName();
                                String topClassName = topTask.topActivity.getClassName();
                                topTask.topActivity.getPackageName();
                                if (!topClassName.equals(BluetoothConnectedActivity.class.getName())) {
                                    Intent intent = new Intent(service, BluetoothConnectedActivity.class);
                                    intent.putExtra("entity", service.readHistory);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.getApplication().startActivity(intent);
                                }
                                // A tag for the current book does nothing more. A different book
                                // first stops the running download, if its URL is still registered
                                // with DownloadManager, then registers downloadListener and calls
                                // openReadable.
                                if (!service.currentBookId.equals(service.readHistory.bookId)) {
                                    // Stop the download of the previous book before starting the new one
                                    if (service.downloading && service.downloadFile != null) {
                                        DownLoadFileTable.FileEntity fileEntity = service.downloadFile;
                                        if (fileEntity != null && !TextUtils.isEmpty(fileEntity.fileDownUrl)
                                                && DownloadManager.getInstance().containsUrl(fileEntity.fileDownUrl)) {
                                            DownloadManager.getInstance().stopTask(fileEntity);
                                        }
                                    }
                                    // The listener is added before openReadable is called.
                                    service.downloadManager.addCallback(service.readHistory.bookId, service.downloadListener);
                                    service.downloadManager.openReadable(service.readHistory);
                                }
                            }
                        } else {
                            service.showFailToast();
                        }
                    } else {
                        service.requestBookInfo(code);
                    }
                } else {
                    service.loadNotes(code);
                }
                break;
            }
            case 1: {
                // A failed response in mode 1 shows nothing and opens nothing.
                if (HttpClient2.isSuccess(content)) {
                    ArrayList<NotesEntity> allData = NoteJsonParser.parseIsliTargets(content);
                    if (allData.size() > 0) {
                        // When the first target has version "0", appVersion becomes "0", both for
                        // the filter below and on the service afterwards.
                        if (allData.get(0).versionCode.equals("0")) {
                            service.appVersion = "0";
                        }
                    }
                    ArrayList<NotesEntity> tempList = new ArrayList<>();
                    if (allData.size() > 0) {
                        // Keeps this code's targets whose version equals appVersion, plus its
                        // version-"0" targets when appVersion differs. With appVersion "2" and
                        // versions "2", "0", "1", it keeps "2" and "0" in server order. With
                        // appVersion "0", a version-"0" target is added only once.
                        for (int i = 0; i < allData.size(); i++) {
                            if (code.equals(allData.get(i).isli_code)) {
                                if (service.appVersion.equals(allData.get(i).versionCode)) {
                                    tempList.add(allData.get(i));
                                }
                            }
                            if (code.equals(allData.get(i).isli_code)) {
                                if ("0".equals(allData.get(i).versionCode)
                                        && !service.appVersion.equals(allData.get(i).versionCode)) {
                                    tempList.add(allData.get(i));
                                }
                            }

                        }
                    }
                    // The full unfiltered list is cached in StateStore under characters 6 to 15 of
                    // the code; only the filtered list is opened.
                    StateStore.getInstance().putList(code.substring(6, 16), allData);
                    service.openNote(code, tempList);
                }
                break;
            }
            default: {
                if (HttpClient2.isSuccess(content)) {
                    // The default mode opens every parsed note, with no version filter.
                    ArrayList<NotesEntity> allData = NoteJsonParser.parseNotes(content);
                    service.openNote(code, allData);
                } else {
                    service.showFailToast();
                }
                break;
            }
        }

    }

    @Override
    public void onFail(String message) {
        // A failed mark lookup still tries the notes for the code; other modes only show the fail
        // toast.
        if (this.mode == 0) {
            service.loadNotes(code);
        } else {
            service.showFailToast();
        }

    }

    @Override
    public void onCancel() {
        // Cancelling is silent for modes 0 and 1 and shows the fail toast otherwise.
        if (this.mode != 0 && this.mode != 1) {
            service.showFailToast();
        }

    }
}
