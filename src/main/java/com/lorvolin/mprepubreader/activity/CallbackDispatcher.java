/*
 * One ResultCallback class serves five different requests, and the type code given at construction
 * picks the branch in every callback method. The type code also fixes which activity subclass the
 * stored activity is cast to and what the data object holds. Types 0 and 1 report through toasts,
 * while types 2 and above pass parsed notes or a network error back to their screen. If the
 * activity does not match its type, the cast throws ClassCastException as soon as a branch that
 * uses it runs.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import app.account.AccountApi;
import http.HttpClient2;
import http.ResultCallback;
import app.note.parser.NoteJsonParser;
import app.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Shared callback for several requests; "type" selects which screen it serves.
final class CallbackDispatcher implements ResultCallback {
    /**
     * Must match the type: BindManageActivity for 0, BindingPhoneNanfangActivity for 1,
     * QRIsliActivity for 2, ReaderIsliActivity for 3, and ReaderNotesActivity for any other value.
     */
    final Activity activity;
    /**
     * Request payload: a String for types 0 and 1 (the bind key, or the saved user name), and a
     * JSONObject for the others, handed back unchanged with the parsed notes.
     */
    final Object data;
    public final int type;

    public CallbackDispatcher(Object data, int type, Activity activity) {
        this.type = type;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onCancel() {
        // Cancellation is treated exactly like failure in onFail, and any type above 3 or below 0
        // falls to the ReaderNotesActivity branch.
        switch (this.type) {
            case 0:
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                return;
            case 1:
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            case 2:
                ((QRIsliActivity) activity).showNetworkError();
                return;
            case 3:
                ((ReaderIsliActivity) activity).showNetworkError();
                return;
            default:
                ((ReaderNotesActivity) activity).showNetworkError();
                return;
        }
    }

    @Override
    public final void onFail(String result) {
        switch (this.type) {
            case 0:
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                return;
            case 1:
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            case 2:
                ((QRIsliActivity) activity).showNetworkError();
                return;
            case 3:
                ((ReaderIsliActivity) activity).showNetworkError();
                return;
            default:
                ((ReaderNotesActivity) activity).showNetworkError();
                return;
        }
    }

    @Override
    public final void onSuccess(String response) {
        int i = this.type;
        switch (i) {
            case 0:
                try {
                    // Only a return_code of "0" counts as success, and any other code does
                    // nothing. A body that is not JSON is printed and ignored. On success the bind
                    // state for the stored key is updated with an empty value and false.
                    if ("0".equals(new JSONObject(response).optString("return_code"))) {
                        ToastUtils.show(R.string.unbuild_success, Toast.LENGTH_SHORT);
                        BindManageActivity.updateBindState((BindManageActivity) activity, (String) data, "", false);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // A missing return_code ends silently, and JSON errors are swallowed by the
                    // catch below without a toast.
                    if (!jSONObject.isNull("return_code")) {
                        int returnCode = jSONObject.optInt("return_code");
                        if (returnCode == 0) {
                            // status arrives as a string holding a nested JSON object, so it is
                            // parsed a second time; a missing status throws and ends in the catch.
                            JSONObject jSONObject2 = new JSONObject(jSONObject.getString("status"));
                            String session = jSONObject2.optString("session");
                            String userId = jSONObject2.optString("user_id");
                            String spmeduUserId = jSONObject2.optString("spmedu_user_id");
                            Log.e("ttt", "Loginuser_id:" + userId);
                            AccountApi.saveSession(session, userId, spmeduUserId);
                            // The saved login keeps the name from data and the password from the
                            // activity field, with fixed thirdLogin "3" and loginType "2".
                            LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
                            loginInfoEntity.isLogin = true;
                            loginInfoEntity.password = ((BindingPhoneNanfangActivity) activity).password;
                            loginInfoEntity.userName = (String) data;
                            loginInfoEntity.thirdLogin = "3";
                            loginInfoEntity.loginType = "2";
                            ((BindingPhoneNanfangActivity) activity).sendBroadcast(new Intent("action_refresh_logininfo"));
                            AccountApi.saveLoginInfo(loginInfoEntity);
                            MPREpubReader.getInstance().refreshLoginState();
                            return;
                        } else if (returnCode == 1) {
                            ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                            return;
                        } else if (returnCode == 2 || returnCode == 202) {
                            ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                            return;
                        } else if (returnCode == 4003) {
                            ToastUtils.show(R.string.build_have_bind, Toast.LENGTH_SHORT);
                            return;
                        } else if (returnCode == 1003) {
                            ToastUtils.show(R.string.phone_have_bind, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            // Any other code shows the server's status text as the toast. For
                            // example, code 7 with status "busy" shows "busy", while an empty
                            // status shows nothing.
                            response = jSONObject.optString("status");
                            if (!TextUtils.isEmpty(response)) {
                                ToastUtils.show(response);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                } catch (JSONException ignored) {
                    return;
                }
            case 2:
                // A success body whose notes parse to null ends with no UI change, while a
                // non-success body shows the network error.
                if (HttpClient2.isSuccess(response)) {
                    ArrayList parseNotes = NoteJsonParser.parseNotes(response);
                    if (parseNotes != null) {
                        ((QRIsliActivity) activity).onDataLoaded((JSONObject) data, parseNotes);
                        return;
                    }
                    return;
                }
                ((QRIsliActivity) activity).showNetworkError();
                return;
            case 3:
                JSONObject jSONObject3;
                if (HttpClient2.isSuccess(response)) {
                    try {
                        jSONObject3 = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jSONObject3 = null;
                    }
                    JSONObject optJSONObject = jSONObject3.optJSONObject("status");
                    ReaderIsliActivity readerIsliActivity = (ReaderIsliActivity) activity;
                    // selectedIndex here holds the server's islitarget_count, which is compared
                    // below with the count that survives the filter.
                    readerIsliActivity.selectedIndex = optJSONObject.optInt("islitarget_count");
                    ArrayList parseNoteVersions = NoteJsonParser.parseNoteVersions(response);
                    ArrayList arrayList = new ArrayList();
                    // Reuses i as the loop index, which is harmless because the switch has already
                    // branched on it.
                    for (i = 0; i < parseNoteVersions.size(); i++) {
                        NotesEntity notesEntity = (NotesEntity) parseNoteVersions.get(i);
                        // Text notes that only carry a code marker are left out
                        if (!(notesEntity.note_type.equals("1") && notesEntity.note_text_content.startsWith("$code$"))) {
                            arrayList.add(notesEntity);
                        }
                    }
                    // Both branches display the filtered list size. When the counts differ, the
                    // size is used directly; when they match, the server count is the same number.
                    // For example, a server count of 5 with 4 notes kept shows 4.
                    if (readerIsliActivity.selectedIndex != arrayList.size()) {
                        readerIsliActivity.totalText.setText(readerIsliActivity.getString(R.string.isli_total, new Object[]{Integer.valueOf(arrayList.size())}));
                    } else {
                        readerIsliActivity.totalText.setText(readerIsliActivity.getString(R.string.isli_total, new Object[]{Integer.valueOf(readerIsliActivity.selectedIndex)}));
                    }
                    readerIsliActivity.onNotesLoaded((JSONObject) data, arrayList);
                    return;
                }
                ((ReaderIsliActivity) activity).showNetworkError();
                return;
            default:
                // Same flow as type 2, but the notes and the request's JSONObject go to
                // ReaderNotesActivity.
                if (HttpClient2.isSuccess(response)) {
                    ArrayList parseNotes2 = NoteJsonParser.parseNotes(response);
                    if (parseNotes2 != null) {
                        ((ReaderNotesActivity) activity).onNotesLoaded((JSONObject) data, parseNotes2);
                        return;
                    }
                    return;
                }
                ((ReaderNotesActivity) activity).showNetworkError();
                return;
        }
    }
}
