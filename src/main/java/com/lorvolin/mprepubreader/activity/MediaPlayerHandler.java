/*
 * Carries MediaPlayerActivity's playback events onto its views: mode 0 only re-arms the
 * orientation listener, while any other mode dispatches on msg.what. The numbered messages start
 * playback, switch between playing and paused controls, seek, show buffering, report progress,
 * finish playback, animate the controls, start a cache download and close on timeout. Every branch
 * reads and writes the activity's fields directly, such as player, seekBar, progressPercent,
 * seeking and the overlay views, so those must be set before messages arrive.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.audio.FileUtils;
import app.settings.AppPrefs;
import app.util.ToastUtils;

final class MediaPlayerHandler extends Handler {
    final MediaPlayerActivity activity;
    public final int mode;

    public MediaPlayerHandler(MediaPlayerActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (this.mode) {
            case 0:
                // -2 makes MediaOrientationListener take its next reading as the new baseline once
                // enable starts readings again.
                activity.baseOrientation = -2;
                activity.orientationListener.enable();
                break;
            default:
                switch (msg.what) {
                    // Message 1 plays from the saved path for a local file and from the download
                    // URL otherwise.
                    case 1:
                        if (activity.localFile) {
                            activity.player
                                    .playFile(activity.downloadFile.fileSavePath);
                        } else {
                            activity.player
                                    .playFile(activity.downloadFile.downLoadUrl);
                        }
                        break;

                    case 2:
                        final int controlStatus = msg.arg1;
                        // arg1 1 shows the controls with the video_btn_down icon, and arg1 2 hides
                        // them with the video_btn_on icon. Any other arg1 changes no views but
                        // still reaches the listener binding below.
                        if (controlStatus == 1) {
                            activity.playButton
                                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_btn_down, 0, 0);
                            activity.setControlsVisibility(View.VISIBLE);
                            activity.reloadView.setVisibility(View.GONE);
                            activity.overlayBackground
                                    .setVisibility(View.GONE);
                            activity.videoBackground
                                    .setVisibility(View.GONE);
                        } else if (controlStatus == 2) {
                            activity.playButton
                                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_btn_on, 0, 0);
                            activity.reloadView.setVisibility(View.GONE);
                            activity.overlayBackground
                                    .setVisibility(View.GONE);
                            activity.videoBackground
                                    .setVisibility(View.GONE);
                            activity.setControlsVisibility(View.GONE);
                        }
                        // The activity is set as the play button's listener for every arg1 value,
                        // including values other than 1 and 2.
                        activity.playButton
                                .setOnClickListener(activity);
                        break;
                    case 3:
                        // Message 3 seeks to whatever value the seek bar holds when the message is
                        // handled.
                        activity.player.seekTo(activity.seekBar.getProgress());
                        break;
                    case 4:
                        // Message 4 shows the reload view and the waiting view together.
                        activity.reloadView.setVisibility(View.VISIBLE);
                        activity.waitDialogView
                                .setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        boolean enabled = AppPrefs.getSingleton().isMediaNetEnabled();
                        // Only streamed media is checked. When the isMediaNetEnabled preference is
                        // true and FileUtils reports no Wi-Fi, playback pauses and a
                        // non-cancelable dialog offers to continue or pause. Otherwise the
                        // progress UI is refreshed.
                        if (!activity.localFile && enabled && !FileUtils.isWifiConnected(activity)) {
                            activity.player.pause();
                            AlertDialog dialog = new AlertDialog.Builder(
                                    activity).create();
                            View view = activity.getLayoutInflater().inflate(
                                    R.layout.custom_dialog_layout, null);
                            TextView content = (TextView) view
                                    .findViewById(R.id.content);
                            content.setText(activity
                                    .getString(R.string.play_media_net_message));
                            TextView confirmTextView = (TextView) view
                                    .findViewById(R.id.confirm);
                            TextView cancelTextView = (TextView) view
                                    .findViewById(R.id.cancel);
                            confirmTextView.setText(activity
                                    .getString(R.string.play_media_continue));
                            cancelTextView.setText(activity
                                    .getString(R.string.play_media_pause));
                            // DialogClickListener2 receives this handler, the dialog and a mode: 0
                            // for the continue text and 1 for the pause text.
                            confirmTextView
                                    .setOnClickListener(new DialogClickListener2(this, dialog, 0));
                            cancelTextView
                                    .setOnClickListener(new DialogClickListener2(this, dialog, 1));

                            // The custom view is set after show because AlertDialog installs its
                            // own layout when it is first shown, which would replace a view set
                            // earlier.
                            dialog.show();
                            dialog.setContentView(view);
                            dialog.setCancelable(false);
                        } else {
                            activity.updateProgressUi();
                            // While seeking is true the bar is left alone, so an ongoing drag is
                            // not overwritten by playback progress.
                            if (!activity.seeking) {
                                // progressPercent is cast to int, dropping any fraction, so 42.9
                                // shows as 42.
                                activity.seekBar.setProgress((int) activity.progressPercent);
                            }
                        }
                        break;
                    case 6:
                        // Message 6 hides every overlay including the waiting view and clears
                        // autoPlay. It drops the restored-position flag only when that flag was
                        // set.
                        activity.playButton
                                .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_btn_on, 0, 0);
                        activity.setControlsVisibility(View.GONE);
                        activity.reloadView.setVisibility(View.GONE);
                        activity.overlayBackground
                                .setVisibility(View.GONE);
                        activity.waitDialogView
                                .setVisibility(View.GONE);
                        activity.videoBackground
                                .setVisibility(View.GONE);
                        activity.autoPlay = false;
                        MediaPlayerActivity.markControlsHidden(activity);
                        if (activity.positionRestored) {
                            MediaPlayerActivity.clearPositionRestored(activity);
                        }
                        break;
                    case 7:
                        // Message 7 handles the end of playback: the elapsed-time label copies the
                        // total time, the bar is updated unless a drag is in progress, and the
                        // saved position is cleared.
                        MediaPlayerActivity.markProgressComplete(activity);
                        // 播放时间和拖动条更新
                        activity.playTimeView.setText(activity.totalTimeView.getText().toString());
                        if (!activity.seeking) {
                            activity.seekBar
                                    .setProgress((int) activity.progressPercent);
                        }
                        MediaPlayerActivity.clearSavedPosition(activity);
                        // The key is the download URL followed by "mediaplayercurProgress", and
                        // storing 0 under it replaces the saved position for this URL.
                        activity.progressStore.setTimestamp(activity.downloadFile.downLoadUrl
                                + "mediaplayercurProgress", 0L);
                        break;
                    case 8:
                        // Messages 8 and 9 hand the show and hide animations of the controls to
                        // MediaPlayerActivity.
                        MediaPlayerActivity.animateControlsIn(activity);
                        break;
                    case 9:
                        MediaPlayerActivity.animateControlsOut(activity);
                        break;
                    case 10:
                        // Message 10 does nothing when no cache center is attached.
                        if (activity.cacheCenter != null) {
                            activity.cacheCenter
                                    .startDownload(activity.downloadFile);
                        }
                        break;
                    case 13:
                        // Message 13 reports a timeout and closes the player. Numbers with no case
                        // here, such as 11 and 12, are ignored.
                        ToastUtils.show(R.string.media_error_time_out, Toast.LENGTH_SHORT);
                        activity.finish();
                        break;

                }
        }
    }
}
