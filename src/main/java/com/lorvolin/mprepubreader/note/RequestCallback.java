/*
 * Handles the server response for one request, with type choosing the owner and the reaction. Type
 * 0 is a note upload, type 1 an upload that ends with the ADD_ISLI_FINISH broadcast and type 3 a
 * share, all owned by a NoteUploader. Any other type is a profile load owned by an
 * AddNoteActivity. Successful uploads and shares broadcast refresh intents and finish the
 * uploader's activity, while failures show a toast through the uploader's toastHost. A type 0 text
 * note from the note source with the checkbox set goes on to deleteNote instead of finishing here.
 */
package com.lorvolin.mprepubreader.note;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.MineDataEntity;

import app.settings.AppPrefs;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

final class RequestCallback implements ResultCallback {
    public final int type;
    /**
     * Cast per type: NoteUploader for 0, 1 and 3, AddNoteActivity otherwise.
     */
    final Object owner;

    public RequestCallback(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    /**
     * Only a cancelled share reports anything.
     */
    public final void onCancel() {
        switch (type) {
            case 3:
                ((NoteUploader) owner).toastHost.showToast(R.string.share_fail);
                return;
            default:
                return;
        }
    }

    /**
     * Types 0 and 1 report a network error and type 3 a share failure; other types fail silently.
     */
    public final void onFail(String message) {
        switch (type) {
            case 0:
                ((NoteUploader) owner).toastHost.showToast(R.string.network_error);
                return;
            case 1:
                ((NoteUploader) owner).toastHost.showToast(R.string.network_error);
                return;
            case 3:
                ((NoteUploader) owner).toastHost.showToast(R.string.share_fail);
                return;
            default:
                return;
        }
    }

    public final void onSuccess(String message) {
        switch (type) {
            case 0:
                // HttpClient2.isSuccess decides from the raw body; a false result falls through to
                // the upload-failure toast.
                if (HttpClient2.isSuccess(message)) {
                    NoteUploader uploader = ((NoteUploader) owner);
                    // Only uploads from the note source ask other screens to refresh, naming the
                    // book and marking it changed.
                    if (uploader.sourceId.equals("note")) {
                        Intent intent = new Intent("action_refresh_some");
                        intent.putExtra("bookid", uploader.license.bookId);
                        intent.putExtra("change", "1");
                        uploader.activity.sendBroadcast(intent);
                        uploader.activity.sendBroadcast(new Intent("action_refresh_mine"));
                    }
                    // The result is set before either finish or deleteNote, so the caller sees
                    // success on both paths.
                    uploader.activity.setResult(Activity.RESULT_OK);
                    // If the body isn't valid JSON, status stays empty and is still passed to
                    // deleteNote.
                    String status = "";
                    try {
                        status = new JSONObject(message).optString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Text notes from the note source shared with book friends continue to deleteNote,
                    // which posts them to the club and finishes the activity; every other upload finishes here.
                    if (((AddNoteActivity) uploader.toastHost).mediaType.equals("1") && uploader.sourceId.equals("note") && ((AddNoteActivity) uploader.toastHost).isCheckBoxChecked()) {
                        uploader.deleteNote(status);
                        return;
                    } else {
                        uploader.activity.finish();
                        return;
                    }
                }
                ((NoteUploader) owner).toastHost.showToast(R.string.upload_fail);
                return;
            case 1:
                // Success broadcasts ADD_ISLI_FINISH, sets RESULT_OK and closes the activity;
                // anything else shows the upload-failure toast.
                if (HttpClient2.isSuccess(message)) {
                    NoteUploader uploader = ((NoteUploader) owner);
                    uploader.activity.sendBroadcast(new Intent("com.lorvolin.mprepubreader.ADD_ISLI_FINISH"));
                    uploader.activity.setResult(Activity.RESULT_OK);
                    uploader.activity.finish();
                    return;
                }
                ((NoteUploader) owner).toastHost.showToast(R.string.upload_fail);
                return;
            case 3:
                if (HttpClient2.isSuccess(message)) {
                    // A share success shows a toast, asks all listeners to refresh and closes the
                    // activity.
                    ToastUtils.show(R.string.share_suc, Toast.LENGTH_SHORT);
                    ((NoteUploader) owner).activity.sendBroadcast(new Intent("action_refresh_all"));
                    ((NoteUploader) owner).activity.finish();
                    return;
                }
                ((NoteUploader) owner).toastHost.showToast(R.string.share_fail);
                return;
            default:
                // status holds a JSON object encoded as a string, so it is parsed a second time.
                // getString throws on any missing key, which ends parsing at that key. The logo
                // URL, and the nickname once read, are saved to AppPrefs before the later keys are
                // read, so they survive; mUserInfoView is shown only when every key is present.
                if (HttpClient2.isSuccess(message)) {
                    try {
                        JSONObject response = new JSONObject(message);
                        String statusJson = response.getString("status");
                        JSONObject info = new JSONObject(statusJson);
                        MineDataEntity mineDataEntity = new MineDataEntity();
                        mineDataEntity.logoUrl = info.optString("user_logo_url");
                        AppPrefs.getInstance().setLogoUrl(mineDataEntity.logoUrl);
                        mineDataEntity.nickName = info.getString("user_nickname");
                        AppPrefs appPrefs = AppPrefs.getInstance();
                        // commit writes the nickname synchronously.
                        appPrefs.getEditor().putString("nickname", mineDataEntity.nickName).commit();
                        mineDataEntity.sex = info.getString("user_gender");
                        mineDataEntity.liveCity = info.getString("user_livein");
                        mineDataEntity.saveNum = info.getString("fav_number");
                        mineDataEntity.orderNum = info.getString("order_number");
                        mineDataEntity.allOrderNum = info.getString("amount_order_number");
                        mineDataEntity.historyNum = info.getString("foot_number");
                        mineDataEntity.focusPublishNum = info.getString("follow_number");
                        mineDataEntity.contactNum = info.getString("contact_number");
                        mineDataEntity.noteNum = info.getString("note_number");
                        mineDataEntity.levelNum = info.getString("lv");
                        mineDataEntity.rank = info.getString("rank");
                        ((AddNoteActivity) owner).mUserInfoView.setVisibility(View.VISIBLE);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // A non-success profile response changes nothing.
                return;
        }
    }
}
