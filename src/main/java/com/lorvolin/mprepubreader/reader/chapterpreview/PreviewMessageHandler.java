/*
 * Handles server replies and download events for the chapter preview, with one instance per kind
 * chosen by mode. Mode 0 takes a private-key reply, stores the key for the current user and then
 * asks the presenter for chapter info. Mode 1 takes a license reply and passes it to
 * onLicenseReceived, exiting on error codes. Any other mode drives the opening flow: it shows
 * dialogs, exits on failure or starts the open task. Replies arrive as a JSON string under the
 * bundle key "result" and count as successful only when return_code is present and 0.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览请求返回处理
 */
final class PreviewMessageHandler extends Handler {

    /**
     * Set once in the constructor; 0 and 1 pick the key and license branches, and any other value
     * picks the download branch.
     */
    public final int mode ;
    final ReaderPreviewPresenter presenter;
    public PreviewMessageHandler(ReaderPreviewPresenter presenter, int mode)
    {
        this.mode = mode;
        this.presenter = presenter;
    }
    @Override
    public void handleMessage(Message msg) {

        if (mode == 0) {
            BaseBundle bundle = msg.getData();

            if (msg.what == 0) {
                if (bundle != null) {
                    try {
                        String jsonString = (String)bundle.get("result");
                        JSONObject rootObject = new JSONObject(jsonString);
                        if (!rootObject.isNull("return_code")) {
                            int status_ = rootObject.optInt("return_code");

                            if (status_ == 0) {
                                // The key is read from the "status" field; if that field is
                                // missing, getString throws a JSONException, which is caught and
                                // logged below.
                                String privatekey = rootObject.getString("status");
                                // 保存个人私钥
                                ReaderTableDao privateKeyDao = DatabaseManager.getInstance().getPrivateKeyDao();
                                HashMap values = new HashMap<>();
                                presenter.getActivity();
                                values.put("user_id", AppPrefs.getInstance().getUserId());
                                values.put("private_key", privatekey);
                                // Chapter info is requested only after the key row is saved; a
                                // zero result from upsertRecord ends the flow here.
                                if (privateKeyDao.upsertRecord(values) != 0L) {
                                    presenter.requestChapterInfo();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged: no exit and no retry follow.
                        e.printStackTrace();
                    }
                }
            }
        }else

        if (mode == 1) {
            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                // what 0 carries the license reply; only a return_code of 0 passes the status
                // string to onLicenseReceived.
                case 0: {
                    if (bundle != null) {
                        try {
                            String jsonString = (String)bundle.get("result");
                            JSONObject rootObject = new JSONObject(jsonString);
                            if (!rootObject.isNull("return_code")) {
                                int status_ = rootObject.optInt("return_code");
                                if (status_ == 0) {
                                    String license = rootObject.getString("status");
                                    presenter.onLicenseReceived(license);
                                }
                            }
                        } catch (JSONException e) {
                            // As with the key reply, a parse failure is logged and the preview
                            // stays open.
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Codes -1 and -2 both end the preview by exiting the host.
                case -1:
                {
                    presenter.getHost().exit();
                    break;
                }

                case -2:
                {
                    presenter.getHost().exit();

                    break;
                }
                default:
                    break;
            }
        }else{
            // In this branch, what 0 shows the opening and loading dialogs with the current
            // background, 2 dismisses them and exits, 4 starts opening the book, and every other
            // code is ignored.
            switch (msg.what)
            {   case 0:
                ((ReaderPreviewActivity)presenter.getHost()).showOpeningDialog();
                ((ReaderPreviewActivity)presenter.getHost()).showLoadingDialog();
                ((ReaderPreviewActivity)presenter.getHost()).updateProgress(presenter.backgroundRes);
                break;
                case 2:
                {
                    ((ReaderPreviewActivity)presenter.getHost()).dismissOpeningDialog();
                    presenter.getHost().exit();

                }


                break;

                case 4:
                {
                    // Copies author, name and content id from the book entity into the license and
                    // marks it local before startTask, so the open step sees them.
                    presenter.license.bookAutor = presenter.bookEntity.bookAuthor;
                    presenter.license.bookName = presenter.bookEntity.bookName;
                    presenter.license.contentId = presenter.bookEntity.contentId;
                    presenter.license.isLocalBook = true;
                    // After startTask, control falls through to default, which only breaks.
                    ReaderPreviewPresenter.startTask(presenter);
                }
                default:
                    break;
            }
        }


    }

}
