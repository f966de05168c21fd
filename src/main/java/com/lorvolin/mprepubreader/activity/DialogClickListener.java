/*
 * Reacts to the results of the password-reset code request and to taps on several screens, with a
 * mode number picking the branch in every method. In the callback role, mode 0 reads return_code
 * from the send-code response. Depending on the code, it unlocks the send button, shows a message,
 * or starts a one-second countdown timer on ForgetPasswordActivity. Other modes open the success
 * dialog or warn of a mismatched code. In the click role, each mode casts the stored activity,
 * view and data to the types its branch expects, so the constructor arguments must match the mode
 * or a ClassCastException follows. The click branches cover unbinding a third-party account,
 * toggling note audio, cancelling a download, and switching PDF brightness or orientation.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import app.audio.VoicePlayer;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import storage.DownloadDirectory;
import download.DownloadTask;

import http.HttpClient2;

import java.io.File;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import http.ResultCallback;
import app.util.ToastUtils;

/**
 * Two roles in one class: the request callback of ForgetPasswordActivity (2-argument constructor,
 * modes 0/1) and a shared click handler whose view and data are typed by mode (4-argument
 * constructor, modes 0-5). Each instance is only used through the interface of its own role.
 */
final class DialogClickListener implements ResultCallback, View.OnClickListener {

    /**
     * Read by every callback and click method to pick a branch, and it means different things in
     * the two roles.
     */
    public final int mode;
    final Activity activity;
    /**
     * Typed per click mode: an AlertDialog for mode 0, a VoicePlayer for modes 1 and 3, a
     * DownloadTask for mode 2, and a TextView for mode 4 and above. It is null in the callback
     * role.
     */
    final Object view;
    /**
     * Typed per click mode: the third-party type String, a BookClubEntity, a PopupWindow, a
     * SeekBar or an ImageView. It is null in the callback role.
     */
    final Object data;

    public DialogClickListener(ForgetPasswordActivity forgetPasswordActivity, int mode){
        // Leaves view and data null, which is enough for the ResultCallback methods because they
        // never read them.
        this(forgetPasswordActivity, null, null, mode);
    }

    public DialogClickListener(final Activity activity, final Object view,final Object data, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onCancel()
    {
        // Only mode 0 reacts to a cancelled request: it makes the send-code button clickable again
        // for a retry and reports the failure. Other modes do nothing.
        switch(mode){
            case 0 :
                ForgetPasswordActivity forgetPasswordActivity = (ForgetPasswordActivity) activity;
                forgetPasswordActivity.sendCodeButton.setClickable(true);
                ToastUtils.show(forgetPasswordActivity.getString(R.string.check_code_fail));
                break;

            default :

        }
    }

    @Override
    public final void onFail(String responseString)
    {
        // Mode 0 treats a failed request exactly like a cancelled one. Any other mode shows a
        // network error through the activity instead.
        switch(mode){
            case 0 :
                ForgetPasswordActivity forgetPasswordActivity = (ForgetPasswordActivity) activity;
                forgetPasswordActivity.sendCodeButton.setClickable(true);
                ToastUtils.show(forgetPasswordActivity.getString(R.string.check_code_fail));
                break;

            default :
                ((ForgetPasswordActivity) activity).showToast(activity.getString(R.string.net_exception));
        }
    }

    @Override
    public final void onSuccess(String responseString)
    {
        switch (mode) {
            case 0 :
                ForgetPasswordActivity forgetPasswordActivity = (ForgetPasswordActivity) activity;
                try
                {
                    // A body that is not JSON, or a status object without the expected field, ends
                    // in the catch below, which unlocks the button as a failure would.
                    JSONObject jSONObject1 = new JSONObject(responseString);
                    // A missing or JSON-null return_code falls through with no message and no
                    // change to the button.
                    if (!jSONObject1.isNull("return_code"))
                    {
                        // Codes 1, 2, 101 and 4002, and any unknown code, make the button
                        // clickable again. Codes 0 and 3 leave it as it is and start the countdown
                        // instead.
                        int return_code = jSONObject1.optInt("return_code");
                        if (return_code == 1)
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.get_checkcode_fail));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        }
                        else if (return_code == 2 || return_code == 101)
                        {
                            forgetPasswordActivity.showToast(forgetPasswordActivity.getString(R.string.no_register_account));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        }
                        else if (return_code == 3)
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.code_hasnot_expired));
                            // For code 3 the countdown starts from the server's rest_second text,
                            // e.g. "45" sets countdownSeconds to 45, rather than the fixed 120
                            // used for code 0.
                            int second = Integer.parseInt(jSONObject1.getJSONObject("status").getString("rest_second"));
                            forgetPasswordActivity.countdownSeconds = second;
                            // Scheduled with no initial delay and a 1000 ms period, so the task
                            // runs at once and then about once a second on the timer's own thread.
                            forgetPasswordActivity.countdownTask = new DelayedMessageTask(forgetPasswordActivity, 2);
                            forgetPasswordActivity.countdownTimer = new Timer();
                            forgetPasswordActivity.countdownTimer.schedule(forgetPasswordActivity.countdownTask, 0L, 1000L);
                        } else
                        if (return_code == 0)
                        {
                            // Code 0 carries the verification code in status.code. It is put
                            // straight into the input field, and countdownSeconds is set to 120.
                            String code = jSONObject1.getJSONObject("status").getString("code");
                            forgetPasswordActivity.checkCodeEdit.setText(code);
                            forgetPasswordActivity.countdownSeconds = 120;
                            forgetPasswordActivity.countdownTask = new DelayedMessageTask(forgetPasswordActivity, 2);
                            forgetPasswordActivity.countdownTimer = new Timer();
                            forgetPasswordActivity.countdownTimer.schedule(forgetPasswordActivity.countdownTask, 0L, 1000L);
                        } else
                        if (return_code == 4002)
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.registered));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        } else
                        {
                            ToastUtils.show(forgetPasswordActivity.getString(R.string.get_checkcode_fail));
                            forgetPasswordActivity.sendCodeButton.setClickable(true);
                        }
                    }
                }
                catch (JSONException jSONException)
                {
                    jSONException.printStackTrace();
                    forgetPasswordActivity.sendCodeButton.setClickable(true);
                    ToastUtils.show(forgetPasswordActivity.getString(R.string.check_code_fail));
                }
                break;
            default :
                // Outside mode 0, return_code 0 opens the success dialog and 202 reports a
                // mismatched verification code. Other codes and JSON errors show nothing.
                ForgetPasswordActivity forgetPasswordActivity1 = (ForgetPasswordActivity) activity;
                try
                {
                    JSONObject jSONObject = new JSONObject(responseString);
                    if (!jSONObject.isNull("return_code"))
                    {
                        int return_code = jSONObject.optInt("return_code");
                        if (return_code == 0)
                        {
                            forgetPasswordActivity1.showSuccessDialog();
                        }
                        // This is not an else-if, but 0 and 202 cannot both match one value, so at
                        // most one branch runs.
                        if (return_code == 202)
                        {
                        	forgetPasswordActivity1.showToast(forgetPasswordActivity1.getString(R.string.not_equal_verification));
                        }
                    }
                }
                catch (JSONException jSONException)
                {
                    jSONException.printStackTrace();
                }
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                ((AlertDialog)this.view).dismiss();
                final BindManageActivity bindManageActivity = (BindManageActivity)this.activity;
                // For mode 0, data is the third-party account type to unbind, sent together with
                // the current user id.
                final String s = (String)data;
                // The body has exactly two keys, user_id and third_type. CallbackDispatcher
                // receives the same type string and the activity, so it handles the reply for this
                // account type.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
                    jsonObject.put("third_type", s);
                }
                catch (final Exception ex) {
                    ex.printStackTrace();
                }
                // The request is sent even if filling the JSON failed, which can leave fields out
                // of the body.
                HttpClient2.post(new CallbackDispatcher(s, 0, bindManageActivity), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.bindmanage.unbind_third_user"), jsonObject.toString(), true);
                return;
            }
            case 1: {
                // The note's media path and currentItemId are passed to the player, which toggles
                // playback in the detail screen's audio bubble.
                final ContentDetailActivity contentDetailActivity = (ContentDetailActivity)this.activity;
                // Playback is skipped when the screen was opened from a message.
                if (!contentDetailActivity.fromMessage) {
                    ((VoicePlayer)this.view).togglePlay(contentDetailActivity.audioPlayBubble, ((BookClubEntity)data).note.note_media_path, contentDetailActivity.currentItemId);
                }
                return;
            }
            case 2: {
                final DownloadTask task = (DownloadTask)this.view;
                // The partial file is removed only when the task asks for deletion and a pending
                // tag is set; its history entry is removed before the file.
                if (task.shouldDeleteFile()) {
                    final MainActivity mainActivity = (MainActivity)this.activity;
                    if (mainActivity.pendingTag != null) {
                        // The path is the download directory joined with the pending tag, e.g. tag
                        // "abc" gives "<download dir>/abc".
                        final String s2 = DownloadDirectory.directory.getAbsolutePath() + File.separator + mainActivity.pendingTag;
                        // removeHistory receives the full path built above, not the bare tag.
                        MainActivity.removeHistory(mainActivity, s2);
                        final File file = new File(s2);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // The task is closed and the popup dismissed in every case.
                task.close();
                ((PopupWindow)data).dismiss();
                return;
            }
            // Same toggle as mode 1, but for the message detail screen and with no fromMessage
            // check; playingId serves as the item id.
            case 3: {
                ((VoicePlayer)this.view).togglePlay(((MessageDetailActivity)this.activity).audioBubble, ((BookClubEntity)data).note.note_media_path, ((MessageDetailActivity)this.activity).playingId);
                return;
            }
            case 4: {
                final PDFReadActivity pdfReadActivity = (PDFReadActivity)this.activity;
                // Each tap flips followSystemBrightness and the stored isLightFollowSys together,
                // and the TextView's selected state mirrors the new value.
                if (pdfReadActivity.followSystemBrightness) {
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPrefs().edit();
                    editor.putBoolean("isLightFollowSys", false);
                    // commit writes the preference at once, so the stored flag matches the toggle
                    // before the screen state changes.
                    editor.commit();
                    ((TextView)this.view).setSelected(false);
                    pdfReadActivity.followSystemBrightness = false;
                }
                else {
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPrefs().edit();
                    editor.putBoolean("isLightFollowSys", true);
                    editor.commit();
                    // Brightness is applied from the seek bar before the flag becomes true.
                    pdfReadActivity.applyBrightness((SeekBar)data);
                    ((TextView)this.view).setSelected(true);
                    pdfReadActivity.followSystemBrightness = true;
                }
                return;
            }
            default: {
                // Every mode above 4 lands here.
                final PDFReadActivity pdfReadActivity2 = (PDFReadActivity)this.activity;
                // orientation 1 is read as portrait: tapping switches to landscape, stores 2, and
                // reloads the PDF view with the scroll orientation set to 0.
                if (pdfReadActivity2.orientation == 1) {
                    pdfReadActivity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPrefs().edit();
                    editor.putInt("pdfOrientation", 2);
                    editor.commit();
                    // Only the switch to landscape resets the scroll orientation preference to 0
                    // and makes the PDF view vertical. The portrait switch leaves both unchanged.
                    AppPrefs.getSingleton().setPdfScrollOrientation(0);
                    pdfReadActivity2.pdfView.setVertical(true);
                    ((TextView) this.view).setText(R.string.reader_orientation_portrait);
                    ((ImageView)pdfReadActivity2.settingView.findViewById(R.id.horizontal_icon)).setImageResource(R.drawable.horizontal_page_unable_icon);
                }
                else {
                    // Every orientation value other than 1 takes this branch, so an unset value
                    // also switches to portrait and stores 1. Only this branch reads data,
                    // unselecting that ImageView.
                    pdfReadActivity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPrefs().edit();
                    editor.putInt("pdfOrientation", 1);
                    editor.commit();
                    ((TextView)this.view).setText(R.string.reader_orientation_land);
                    ((ImageView)pdfReadActivity2.settingView.findViewById(R.id.horizontal_icon)).setImageResource(R.drawable.horizontal_action_icon_selector);
                    ((ImageView)data).setSelected(false);
                }
                return;
            }
        }
    }
}
