package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;

import java.util.HashMap;

import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message handler for the reader screen; mode selects which request's replies it handles, and
 * unknown modes show the loading dialog.
 */
final class ReaderHandler extends Handler {
    public final int mode;
    final ReaderActivity activity;

    public ReaderHandler(ReaderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            // Mode 0: a successful reply carries a private key in "status", which is stored for
            // the current user.
            case 0:
                Bundle bundle = msg.getData();
                if (msg.what == 0) {
                    if (bundle != null) {
                        try {
                            String result = (String) bundle.get("result");
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("return_code")) {
                                int resultCode = jsonObject.optInt("return_code");
                                if (resultCode == 0) {
                                    String status = jsonObject.getString("status");
                                    // getString throws if "status" is missing, so nothing is
                                    // written without a key.
                                    ReaderTableDao readerTableDao = DatabaseManager.getInstance().getPrivateKeyDao();
                                    final HashMap<String, String> mMap = new HashMap<>();
                                    AppPrefs.getInstance();
                                    mMap.put("user_id", AppPrefs.getUserId());
                                    mMap.put("private_key", status);
                                    // The record is keyed by user_id; an id of 0 means nothing was
                                    // written, and the license is not requested.
                                    long currFileEntityid = readerTableDao.upsertRecord(mMap);
                                    if (currFileEntityid != 0) {
                                        this.activity.requestLicense();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Mode 1: any failure code closes the reader, because the book cannot be opened
            // without its encrypted file.
            case 1:
                Bundle bundle2 = msg.getData();
                switch (msg.what) {
                    case -1:
                    case -2:
                        this.activity.finish();
                        break;
                    case 0:
                        if (bundle2 != null) {
                            try {
                                String result = (String) bundle2.get("result");
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    int resultCode = jsonObject.optInt("return_code");
                                    if (resultCode == 0) {
                                        // The "status" field holds the encrypted file content
                                        // passed to the activity.
                                        String enFile = jsonObject.getString("status");
                                        this.activity.parseLicenseJson(enFile);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                break;
            // Mode 2: download progress; msg.obj must be a DownLoadFileTable.FileEntity for what 0
            // and 1.
            case 2:
                switch (msg.what) {
                    case 0:
                        if (this.activity.downLoadDialog != null) {
                            this.activity.downLoadDialog.updateProgress((DownLoadFileTable.FileEntity) msg.obj);
                        }
                        break;

                    case 1: //更新进度
                        if (this.activity.downLoadDialog != null) {
                            this.activity.downLoadDialog.updateProgress((DownLoadFileTable.FileEntity) msg.obj);
                        }
                        break;
                    // The reader finishes here only while the download dialog exists; if it is
                    // null the message is ignored.
                    case 2:
                        if (this.activity.downLoadDialog != null) {
                            this.activity.downLoadDialog.close();
                            this.activity.finish();
                        }
                        break;
                    // Copies book details into the license before the next step, which expects
                    // them to be filled in.
                    case 4:
                        this.activity.license.bookAutor = this.activity.book.bookAuthor;
                        this.activity.license.bookName = this.activity.book.bookName;
                        this.activity.license.contentId = this.activity.book.contentId;
                        this.activity.saveLicenseToDb();
                        // the downloaded book is opened: this is the only step to it for a book that is not local
                        this.activity.loadLicense(false);
                        break;

                }
                break;
            // Mode 3: only a successful reply is handled; failure codes are silently ignored.
            case 3:
                Bundle bundle3 = msg.getData();
                switch (msg.what) {
                    case 0:
                        if (bundle3 != null) {
                            String result = (String) bundle3.get("result");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    int resultCode = jsonObject.optInt("return_code");
                                    if (resultCode == 0) {
                                        this.activity.updateBookInfo(result);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                break;
            // Any other mode shows the loading dialog; loadingDialog must be non-null at this
            // point.
            default:
                super.handleMessage(msg);

                this.activity.loadingDialog.show();

                break;
        }
    }
}
