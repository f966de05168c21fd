/*
 * Main-thread message handler for ReaderPreviewActivityNoMVP whose kind selects one of three
 * roles. Kind 0 handles a private-key response and, once the key is stored, starts the chapter
 * license request. Kind 1 handles that chapter license response and passes its status to
 * parseLicense. Any other kind drives the loading dialog, and on a what-4 message it fills in the
 * license and starts opening the book. Every instance reads and writes fields of the activity it
 * was given.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import app.settings.AppPrefs;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NoMvpHandler extends Handler {
    final ReaderPreviewActivityNoMVP activity;
    public final int kind;

    public NoMvpHandler(ReaderPreviewActivityNoMVP activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        int kind = this.kind;
        ReaderPreviewActivityNoMVP activity = this.activity;
        switch (kind) {
            case 0:
                BaseBundle data = message.getData();
                // Only a success message (what 0) that carries a bundle is processed; the bundle's
                // "result" entry is cast to String and parsed as JSON.
                if (message.what == 0 && data != null) {
                    try {
                        JSONObject response = new JSONObject((String) data.get("result"));
                        // isNull is true both for a missing key and for JSON null, so a response
                        // without return_code is ignored, and so is any non-zero code.
                        if (!response.isNull("return_code") && response.optInt("return_code") == 0) {
                            String privateKey = response.getString("status");
                            ReaderTableDao privateKeyDao = DatabaseManager.getInstance().getPrivateKeyDao();
                            HashMap map = new HashMap();
                            AppPrefs.getInstance();
                            map.put("user_id", AppPrefs.getUserId());
                            map.put("private_key", privateKey);
                            // The chapter license request is sent only after the private-key row
                            // has been written (upsert returned non-zero); otherwise nothing
                            // follows.
                            if (privateKeyDao.upsertRecord(map) != 0) {
                                activity.startChapterLicenseRequest();
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                BaseBundle chapterData = message.getData();
                switch (message.what) {
                    // Both negative codes close the activity.
                    case -2:
                    case -1:
                        activity.finish();
                        break;
                    case 0:
                        if (chapterData != null) {
                            try {
                                JSONObject response = new JSONObject((String) chapterData.get("result"));
                                if (!response.isNull("return_code") && response.optInt("return_code") == 0) {
                                    // The status string of a successful response is parsed as the
                                    // license; a non-zero code or bad JSON leaves the screen open.
                                    activity.parseLicense(response.getString("status"));
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        break;
                }
                break;
            default:
                switch (message.what) {
                    case 0:
                        // The dialog is created only once, and repeated what-0 messages are
                        // ignored while it exists; cancelling it finishes the activity through
                        // NoMvpCancelListener.
                        if (activity.loadingView == null) {
                            activity.loadingView = new LoadingDialog2(activity, activity.getString(R.string.reader_opening_book));
                            activity.loadingView.setOnCancelListener(new NoMvpCancelListener(this));
                            activity.loadingView.show();
                            activity.loadingView.setLoadingBackground(activity.backgroundRes);
                            break;
                        }
                        break;
                    case 2:
                        // A what-2 message closes both the dialog and the activity, but only if
                        // the dialog was shown; otherwise the message is dropped.
                        if (activity.loadingView != null) {
                            activity.loadingView.dismiss();
                            activity.finish();
                            break;
                        }
                        break;
                    case 4:
                        // Book metadata is copied into the license and the license is flagged as a
                        // local book before the open task starts.
                        activity.license.bookAutor = activity.bookEntity.bookAuthor;
                        activity.license.bookName = activity.bookEntity.bookName;
                        activity.license.contentId = activity.bookEntity.contentId;
                        activity.license.isLocalBook = true;
                        ReaderPreviewActivityNoMVP.startOpenTask(activity);
                        break;
                }
        }
    }
}
