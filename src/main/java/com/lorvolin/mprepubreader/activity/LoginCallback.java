/*
 * Shared ResultCallback for three HTTP requests, chosen by action: 0 is an account login from
 * NanFangLoginActivity, 1 is an ISLI target lookup from PDFReadActivity, and any other value is a
 * registration from RegisterActivity. Every branch casts activity to its matching type, so the
 * action and the activity passed in must agree or a ClassCastException follows. firstValue and
 * secondValue carry different data for each action. On success the parsed response either saves
 * login state, launches a follow-up activity or shows a toast.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;

import java.util.ArrayList;

import app.account.AccountApi;
import app.audio.FileUtils;
import app.audio.StateStore;
import app.audio.StringUtils2;
import app.note.parser.NoteJsonParser;
import http.HttpClient2;
import http.ResultCallback;
import org.json.JSONException;
import org.json.JSONObject;

final class LoginCallback implements ResultCallback {
    /**
     * Fixed at construction, so one instance serves exactly one kind of request.
     */
    public final int action;
    final Activity activity;
    /**
     * Action 0: the typed account. Action 1: the ISLI code, whose characters 6 to 15 become the
     * prefix code. Other actions: the password, saved as LoginInfoEntity.password.
     */
    final String firstValue;
    /**
     * Action 0: the password. Action 1: the version code. Other actions: the user name. The order
     * is swapped between action 0 and the registration branch, so callers must pass the values the
     * way each branch reads them.
     */
    final String secondValue;

    public LoginCallback(Activity activity, String firstValue, String secondValue, int action) {
        this.action = action;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * The login shows the raw error string. The ISLI lookup only clears
     * PDFReadActivity.initialized, the same reset done on success and on cancel. Registration
     * shows the generic register_fail message.
     */
    @Override // http.ResultCallback
    public final void onFail(String error) {
        switch (action) {
            case 0:
                Toast.makeText((NanFangLoginActivity) activity, error, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                ((PDFReadActivity) activity).initialized = false;
                return;
            default:
                ((RegisterActivity) activity).showToast(((RegisterActivity) activity).getString(R.string.register_fail));
                return;
        }
    }

    /**
     * Only the ISLI lookup reacts to cancellation, by clearing initialized just as onFail and
     * onSuccess do.
     */
    @Override // http.ResultCallback
    public final void onCancel() {
        switch (action) {
            case 0:
                return;
            case 1:
                ((PDFReadActivity) activity).initialized = false;
                return;
            default:
                return;
        }
    }

    @Override // http.ResultCallback
    public final void onSuccess(String result) {
        JSONObject json;
        switch (action) {
            case 0:
                try {
                    // If return_code is null or absent, nothing happens. If it equals "0", the
                    // status object is read. Any other value shows the user-name/password error
                    // toast.
                    json = new JSONObject(result);
                    if (!json.isNull("return_code")) {
                        if (json.optString("return_code").equals("0")) {
                            // status is itself a JSON string, so it is parsed a second time.
                            // optString turns missing keys into empty strings, which then match
                            // neither is_banding case.
                            JSONObject statusJson = new JSONObject(json.getString("status"));
                            String session = statusJson.optString("session");
                            String userId = statusJson.optString("user_id");
                            String phoneNumber = statusJson.optString("phone_number");
                            String spmeduUserId = statusJson.optString("spmedu_user_id");
                            String isBanding = statusJson.optString("is_banding");
                            // The binding session is saved whatever is_banding holds, including
                            // values other than "0" and "1".
                            AccountApi.saveBindingSession(session, userId, spmeduUserId);
                            // is_banding "0" forwards the typed account and password to
                            // BindingPhoneNanfangActivity. "1" completes the login locally. Any
                            // other value does nothing further.
                            if (isBanding.equals("0")) {
                                Intent intent = new Intent((NanFangLoginActivity) activity, BindingPhoneNanfangActivity.class);
                                intent.putExtra("account", firstValue);
                                intent.putExtra("password", secondValue);
                                ((NanFangLoginActivity) activity).startActivity(intent);
                                return;
                            } else if (isBanding.equals("1")) {
                                // The stored user name is the phone number from the response, not
                                // the typed account, with loginType "2" and thirdLogin "3".
                                LoginInfoEntity loginInfo = new LoginInfoEntity();
                                loginInfo.isLogin = true;
                                loginInfo.password = secondValue;
                                loginInfo.userName = phoneNumber;
                                loginInfo.loginType = "2";
                                loginInfo.thirdLogin = "3";
                                AccountApi.saveLoginInfo(loginInfo);
                                Log.e("ttt", "Loginuser_id:" + userId);
                                ((NanFangLoginActivity) activity).sendBroadcast(new Intent("action_refresh_logininfo"));
                                MPREpubReader.getInstance().refreshLoginState();
                                return;
                            }
                            return;
                        }
                        Toast.makeText((NanFangLoginActivity) activity, ((NanFangLoginActivity) activity).getString(R.string.usename_password_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                }
                return;
            case 1:
                ((PDFReadActivity) activity).initialized = false;
                // initialized is cleared before any parsing, so every outcome resets it, including
                // a response that HttpClient2 rejects.
                if (HttpClient2.isSuccess(result)) {
                    ArrayList<NotesEntity> isliTargets = NoteJsonParser.parseIsliTargets(result);
                    boolean isNetworkConnected = FileUtils.isNetworkConnected();
                    // The list is cached in StateStore under the prefix code from the response,
                    // before that field is overwritten below. A null or empty list ends the
                    // handler with no message.
                    if (isliTargets != null && isliTargets.size() > 0) {
                        StateStore.getInstance().putList(isliTargets.get(0).prefix_code, isliTargets);
                    }
                    if (isliTargets == null || isliTargets.size() <= 0) {
                        return;
                    }
                    // firstValue must be at least 16 characters long or substring throws. For
                    // example, the prefix is characters 6 through 15, ten in all.
                    isliTargets.get(0).prefix_code = firstValue.substring(6, 16);
                    isliTargets.get(0).isli_code = firstValue;
                    isliTargets.get(0).versionCode = secondValue;
                    // versionName is the version code followed by the literal suffix "版本"; for
                    // example, code "2" gives "2版本".
                    isliTargets.get(0).versionName = secondValue + "版本";
                    isliTargets.get(0).book_id = ((PDFReadActivity) activity).book.bookId;
                    // A target with no note_type cannot be routed, so the lookup reports
                    // result_failed.
                    if (TextUtils.isEmpty(isliTargets.get(0).note_type)) {
                        ((PDFReadActivity) activity).showToast(R.string.result_failed);
                        return;
                    } else if ((!isNetworkConnected && !StringUtils2.isEmpty(isliTargets.get(0).note_media_local_path)) || isNetworkConnected) {
                        if ("3".equals(isliTargets.get(0).note_type)) {
                            // A type "3" target with an empty note_media_path opens nothing and
                            // shows no message, even when a local path exists.
                            if (!StringUtils2.isEmpty(isliTargets.get(0).note_media_path)) {
                                Intent intent = new Intent((PDFReadActivity) activity, AudioPlayerActivity.class);
                                intent.putExtra("mediaUrl", isliTargets.get(0).note_media_path);
                                intent.putExtra("mediaTitle", isliTargets.get(0).book_name);
                                intent.putExtra("bookCoverImg", isliTargets.get(0).note_media_cover);
                                intent.putExtra("isliList", isliTargets);
                                intent.putExtra("bookentity", ((PDFReadActivity) activity).book);
                                intent.putExtra("localMediaPath", isliTargets.get(0).note_media_local_path);
                                intent.putExtra("ebook", true);
                                Log.e("ttt", "AudioPlayerActivity");
                                ((PDFReadActivity) activity).startActivityForResult(intent, 1);
                                ((PDFReadActivity) activity).overridePendingTransition(0, 0);
                                return;
                            }
                            return;
                        } else if ("4".equals(isliTargets.get(0).note_type)) {
                            Intent intent = new Intent((PDFReadActivity) activity, MediaPlayerActivity.class);
                            DownLoadFileEntity downloadFileEntity = new DownLoadFileEntity();
                            // When an m3u8 path is present it wins over note_media_path. The file
                            // size comes from the field paired with the chosen URL.
                            if (!TextUtils.isEmpty(isliTargets.get(0).m3u8_path)) {
                                downloadFileEntity.downLoadUrl = isliTargets.get(0).m3u8_path;
                                downloadFileEntity.fileSize = Long.valueOf(isliTargets.get(0).m3u8_video_size);
                            } else {
                                downloadFileEntity.downLoadUrl = isliTargets.get(0).note_media_path;
                                downloadFileEntity.fileSize = Long.valueOf(isliTargets.get(0).note_media_length);
                            }
                            downloadFileEntity.fileId = isliTargets.get(0).note_id;
                            downloadFileEntity.fileSavePath = isliTargets.get(0).note_media_local_path;
                            downloadFileEntity.prefix_code = isliTargets.get(0).prefix_code;
                            intent.putExtra("isliList", isliTargets);
                            intent.putExtra("mDownLoadFileEntity", downloadFileEntity);
                            intent.putExtra("bookentity", ((PDFReadActivity) activity).book);
                            ((PDFReadActivity) activity).startActivityForResult(intent, 1);
                            return;
                        } else if ("5".equals(isliTargets.get(0).note_type)) {
                            Intent intent = new Intent((PDFReadActivity) activity, WebViewBrowseActivity.class);
                            intent.putExtra("url", isliTargets.get(0).h5_url);
                            intent.putExtra("from", 1);
                            ((PDFReadActivity) activity).startActivityForResult(intent, 1);
                            return;
                        } else if ("7".equals(isliTargets.get(0).note_type)) {
                            Intent intent = new Intent((PDFReadActivity) activity, ModelActivity.class);
                            intent.putExtra("from", 1);
                            intent.putExtra("isliList", isliTargets);
                            intent.putExtra("bookentity", ((PDFReadActivity) activity).book);
                            ((PDFReadActivity) activity).startActivityForResult(intent, 1);
                            return;
                        } else if ("8".equals(isliTargets.get(0).note_type)) {
                            Intent intent = new Intent((PDFReadActivity) activity, TextPlayerActivity.class);
                            intent.putExtra("from", 1);
                            intent.putExtra("isliList", isliTargets);
                            intent.putExtra("bookentity", ((PDFReadActivity) activity).book);
                            ((PDFReadActivity) activity).startActivityForResult(intent, 1);
                            return;
                        } else {
                            Intent intent = new Intent((PDFReadActivity) activity, ShowIsliActivity.class);
                            intent.putExtra("isliList", isliTargets);
                            intent.putExtra("bookentity", ((PDFReadActivity) activity).book);
                            intent.putExtra("from", 1);
                            intent.putExtra("islicode", firstValue);
                            // Only offline launches carry localMediaPath. Offline routing has
                            // already required that path to be non-empty.
                            if (isNetworkConnected) {
                                intent.putExtra("hasnetwork", true);
                            } else {
                                intent.putExtra("hasnetwork", false);
                                intent.putExtra("localMediaPath", isliTargets.get(0).note_media_local_path);
                            }
                            ((PDFReadActivity) activity).startActivityForResult(intent, 1);
                            return;
                        }
                    } else {
                        ((PDFReadActivity) activity).showToast(R.string.result_failed);
                        return;
                    }
                }
                return;
            default:
                try {
                    // return_code is read with optInt, so 0 means success, 1 shows net_exception,
                    // 2 shows checkcode_not_match and any other code shows register_fail. A null
                    // or absent return_code does nothing.
                    json = new JSONObject(result);
                    if (!json.isNull("return_code")) {
                        int returnCode = json.optInt("return_code");
                        if (returnCode == 0) {
                            JSONObject statusJson = new JSONObject(json.getString("status"));
                            // Unlike optString in the login branch, getString throws when session
                            // or user_id is missing. The exception is caught below, so nothing is
                            // saved and no toast appears.
                            String session = statusJson.getString("session");
                            String userId = statusJson.getString("user_id");
                            String unificationId = statusJson.optString("unification_id");
                            LoginInfoEntity loginInfo = new LoginInfoEntity();
                            // The session and login info, with loginType "0", are stored before
                            // goToSettings is called.
                            AccountApi.saveSession(session, userId, unificationId);
                            loginInfo.isLogin = true;
                            loginInfo.password = firstValue;
                            loginInfo.userName = secondValue;
                            loginInfo.loginType = "0";
                            AccountApi.saveLoginInfo(loginInfo);
                            RegisterActivity.goToSettings((RegisterActivity) activity);
                            return;
                        } else if (returnCode == 1) {
                            ((RegisterActivity) activity).showToast(((RegisterActivity) activity).getString(R.string.net_exception));
                            return;
                        } else if (returnCode == 2) {
                            ((RegisterActivity) activity).showToast(((RegisterActivity) activity).getString(R.string.checkcode_not_match));
                            return;
                        } else {
                            ((RegisterActivity) activity).showToast(((RegisterActivity) activity).getString(R.string.register_fail));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
