/*
 * Handler that passes download events and license-check replies to a BookDownloadManager on the
 * looper it is given, with the mode fixed by the code passed at construction. In mode 0,
 * message.what is a download event and obj a file entity. It updates manager.state and calls the
 * DownloadCallback registered under the entity's fileId. Mode 1 and every other code read a
 * ReadHistoryEntity and a JSON "result" string from the message bundle. Mode 1 routes them to
 * parseLicense or onBookFailed, and the other modes to verifyLicense or onPurchaseFailed.
 */
package download.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class DownloadHandler extends Handler {
    /**
     * Chooses the branch in handleMessage: 0 for download events, 1 for the book license reply,
     * and any other value for the purchase reply.
     */
    public final int code;
    final BookDownloadManager manager;

    public DownloadHandler(BookDownloadManager manager, Looper looper, int i) {
        super(looper);
        this.code = i;
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        BookDownloadManager manager = this.manager;
        ReadHistoryEntity readHistoryEntity = null;

        switch (code) {
            case 0: {
                switch (message.what) {
                    case 0: {
                        if (manager.state != 0) {
                            manager.state = 0;
                        }
                        DownLoadFileTable.FileEntity loadTaskEntity = (DownLoadFileTable.FileEntity) message.obj;
                        // Nothing is called when obj is null or no callback is registered for the
                        // fileId, and a start leaves the callback registered.
                        if (loadTaskEntity != null && manager.callbacks.getOrDefault(loadTaskEntity.fileId, null) != null) {
                            // The state is left alone: the entity is still the running task's, and a
                            // "0" set here after its last byte was what it then saved as finished.
                            ((DownloadCallback) manager.callbacks.getOrDefault(loadTaskEntity.fileId, null)).onDownloadStart(loadTaskEntity);
                            return;
                        }
                        return;
                    }

                    // Unlike the other events, an error goes to every registered callback, not
                    // only the one keyed by the entity's fileId.
                    case 1: {
                        if (manager.state != 1) {
                            manager.state = 1;
                        }
                        DownLoadFileTable.FileEntity loadTaskEntity = (DownLoadFileTable.FileEntity) message.obj;
                        if (loadTaskEntity != null) {
                            // The entity's download state is kept as a string, so an error stores
                            // "1" before any callback sees the entity.
                            loadTaskEntity.fileDownLoadState = String.valueOf(1);
                            // Notify every registered callback
                            Set<String> keySet = manager.callbacks.keySet();
                            for (String bookId : keySet) {
                                // Null keys are skipped, and so is any key whose value is null.
                                if (bookId != null) {
                                    DownloadCallback callback = (DownloadCallback) manager.callbacks.getOrDefault(bookId, null);
                                    if (callback != null) {
                                        callback.onDownloadError(loadTaskEntity);
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    }
                    case 2: {
                        if (manager.state != 2) {
                            manager.state = 2;
                        }
                        DownLoadFileTable.FileEntity loadTaskEntity = (DownLoadFileTable.FileEntity) message.obj;
                        if (loadTaskEntity != null && manager.callbacks.getOrDefault(loadTaskEntity.fileId, null) != null) {
                            // The entity is marked "2" before the callback runs, so the listener
                            // already sees it as finished.
                            loadTaskEntity.fileDownLoadState = String.valueOf(2);
                            ((DownloadCallback) manager.callbacks.getOrDefault(loadTaskEntity.fileId, null)).onDownloadComplete(loadTaskEntity);
                            // Removed after the callback, so a later event for this fileId finds
                            // no callback and is ignored until one is registered again.
                            manager.callbacks.remove(loadTaskEntity.fileId);
                            return;
                        }
                        return;
                    }
                    // Event 4 calls onDownloadResumed and, as event 2 does, drops the callback
                    // afterwards; it sets manager.state but leaves the entity's state string
                    // unchanged.
                    case 4: {
                        if (manager.state != 4) {
                            manager.state = 4;
                        }
                        DownLoadFileTable.FileEntity loadTaskEntity = (DownLoadFileTable.FileEntity) message.obj;
                        if (loadTaskEntity != null && manager.callbacks.getOrDefault(loadTaskEntity.fileId, null) != null) {
                            ((DownloadCallback) manager.callbacks.getOrDefault(loadTaskEntity.fileId, null)).onDownloadResumed(loadTaskEntity);
                            // Message 4 is the completion (BookDownloadManager.onCompleted), so the
                            // callback is removed as in case 2.
                            manager.callbacks.remove(loadTaskEntity.fileId);
                            return;
                        }
                        return;
                    }
                    // Pause and cancel change neither manager.state nor the callback registration.
                    case 6: {
                        DownLoadFileTable.FileEntity loadTaskEntity = (DownLoadFileTable.FileEntity) message.obj;
                        if (loadTaskEntity != null && manager.callbacks.getOrDefault(loadTaskEntity.fileId, null) != null) {
                            ((DownloadCallback) manager.callbacks.getOrDefault(loadTaskEntity.fileId, null)).onDownloadPaused(loadTaskEntity);
                            return;
                        }
                        return;
                    }
                    case 7: {
                        DownLoadFileTable.FileEntity loadTaskEntity = (DownLoadFileTable.FileEntity) message.obj;
                        if (loadTaskEntity != null && manager.callbacks.getOrDefault(loadTaskEntity.fileId, null) != null) {
                            ((DownloadCallback) manager.callbacks.getOrDefault(loadTaskEntity.fileId, null)).onDownloadCancelled(loadTaskEntity);
                            return;
                        }
                        return;
                    }
                    // Any other what value, such as 3 or 5, is ignored.
                    default:
                        return;
                }
            }

            case 1: {
                Bundle data = message.getData();
                if (data != null) {
                    // Read from the bundle key mReadHistoryEntity; without a bundle it stays null
                    // and is still passed to the failure or license call.
                    readHistoryEntity = (ReadHistoryEntity) data.get("mReadHistoryEntity");
                }
                int what = message.what;
                // Both -1 and -2 count as a failed request.
                if (what == -2 || what == -1) {
                    manager.onBookFailed(readHistoryEntity);
                    return;
                }
                // A what of 0 with no bundle, or any other what value, ends without calling the
                // manager.
                if (what == 0 && data != null) {
                    try {
                        String result = (String) data.get("result");
                        JSONObject response = new JSONObject(result);
                        // A reply without return_code, or with a JSON null there, is dropped
                        // without a failure call.
                        if (!response.isNull("return_code")) {
                            // Only return_code 0 passes the status on; for example, return_code 3
                            // calls onBookFailed.
                            if (response.optInt("return_code") == 0) {
                                // getString throws JSONException when status is missing, and the
                                // catch below turns that into onBookFailed.
                                String status = response.getString("status");
                                manager.parseLicense(readHistoryEntity, status);
                                return;
                            }
                            manager.onBookFailed(readHistoryEntity);
                            return;
                        }
                        return;
                    } catch (JSONException e) {
                        manager.onBookFailed(readHistoryEntity);
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            // Same flow as mode 1, but success goes to verifyLicense and each failure to
            // onPurchaseFailed.
            default: {
                Bundle data = message.getData();
                if (data != null) {
                    readHistoryEntity = (ReadHistoryEntity) data.get("mReadHistoryEntity");
                }
                int what = message.what;
                if (what == -2 || what == -1) {
                    manager.onPurchaseFailed(readHistoryEntity);
                    return;
                }
                if (what == 0 && data != null) {
                    try {
                        String result = (String) data.get("result");
                        JSONObject response = new JSONObject(result);
                        if (!response.isNull("return_code")) {
                            if (response.optInt("return_code") == 0) {
                                String status = response.getString("status");
                                manager.verifyLicense(readHistoryEntity, status);
                                return;
                            }
                            manager.onPurchaseFailed(readHistoryEntity);
                            return;
                        }
                        // A missing return_code again ends without calling the manager.
                        return;
                    } catch (JSONException e) {
                        // As in book mode, unparseable JSON counts as a failure.
                        manager.onPurchaseFailed(readHistoryEntity);
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
        }
    }
}
