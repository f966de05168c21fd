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

import download.DownloadDirectory;
import download.DownloadTask;

import http.HttpClient2;

import java.io.File;

import org.json.JSONObject;

/**
 * Shared click handler: view and data are typed by mode, so each mode needs the matching objects
 * in its constructor.
 */
final class DialogClickListener implements View.OnClickListener {
    final Activity activity;
    public final int mode;
    final Object view;
    final Object data;

    public DialogClickListener(final Activity activity, final Object view,final Object data, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onClick(final View view) {
        final int mode = this.mode;
        final Object data = this.data;
        switch (mode) {
            case 0: {
                ((AlertDialog)this.view).dismiss();
                final BindManageActivity bindManageActivity = (BindManageActivity)this.activity;
                // For mode 0, data is the third-party account type to unbind, sent together with
                // the current user id.
                final String s = (String)data;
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
                HttpClient2.postJson(new CallbackDispatcher(s, 0, bindManageActivity), CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.bindmanage.unbind_third_user"), jsonObject.toString(), true);
                return;
            }
            case 1: {
                final ContentDetailActivity contentDetailActivity = (ContentDetailActivity)this.activity;
                // Playback is skipped when the screen was opened from a message.
                if (!contentDetailActivity.fromMessage) {
                    ((VoicePlayer)this.view).togglePlay(contentDetailActivity.audioBubble, ((BookClubEntity)data).note.note_media_path, contentDetailActivity.currentItemId);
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
                        final String s2 = DownloadDirectory.baseDir.getAbsolutePath() + File.separator + mainActivity.pendingTag;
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
            case 3: {
                ((VoicePlayer)this.view).togglePlay(((MessageDetailActivity)this.activity).audioBubble, ((BookClubEntity)data).note.note_media_path, ((MessageDetailActivity)this.activity).playingId);
                return;
            }
            case 4: {
                final PDFReadActivity pdfReadActivity = (PDFReadActivity)this.activity;
                if (pdfReadActivity.followSystemBrightness) {
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPreferences().edit();
                    editor.putBoolean("isLightFollowSys", false);
                    // commit writes the preference at once, so the stored flag matches the toggle
                    // before the screen state changes.
                    editor.commit();
                    ((TextView)this.view).setSelected(false);
                    pdfReadActivity.followSystemBrightness = false;
                }
                else {
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPreferences().edit();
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
                final PDFReadActivity pdfReadActivity2 = (PDFReadActivity)this.activity;
                // orientation 1 is read as portrait: tapping switches to landscape, stores 2, and
                // reloads the PDF view with the scroll orientation set to 0.
                if (pdfReadActivity2.orientation == 1) {
                    pdfReadActivity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPreferences().edit();
                    editor.putInt("pdfOrientation", 2);
                    editor.commit();
                    AppPrefs.getSingleton().setPdfScrollOrientation(0);
                    pdfReadActivity2.pdfView.reload(true);
                    ((TextView) this.view).setText(R.string.reader_orientation_portrait);
                    ((ImageView)pdfReadActivity2.settingView.findViewById(R.id.horizontal_icon)).setImageResource(R.drawable.horizontal_page_unable_icon);
                }
                else {
                    pdfReadActivity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    final SharedPreferences.Editor editor = AppPrefs.getSingleton().getPreferences().edit();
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
