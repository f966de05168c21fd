/*
 * Handles main-thread messages for either the note activity or the wave view, chosen by type at
 * construction. With type 0 the target is an AddNoteActivity, and message codes drive the
 * recording screen: button reset, finished recording, stop or record errors, elapsed time and
 * volume level. Any other type treats the target as an AudioWaveView, and every message shifts the
 * bars one step, whatever its code. The volume case and the wave case share the same bar-shifting
 * walk over the view's paired bar lists.
 */
package com.lorvolin.mprepubreader.note;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.audio.StringUtils2;
import app.util.ToastUtils;

import com.lorvolin.mprepubreader.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class RecordHandler extends Handler {
    // 0: recording events for AddNoteActivity, otherwise wave animation of an AudioWaveView
    public final int type;
    /**
     * Typed as KeyEvent.Callback, which both activities and views implement; each branch casts it
     * to the class its type expects, so a mismatched pair fails with ClassCastException.
     */
    final KeyEvent.Callback target;

    public RecordHandler(KeyEvent.Callback callback, int type) {
        super();
        this.type = type;
        this.target = callback;
    }

    public final void handleMessage(Message message) {
        // Shared loop index for both bar-shifting walks.
        int i = 0;
        int size;
        switch (this.type) {
            case 0:
                switch (message.what) {
                    // Only restores the idle record button; any exception is printed and ignored.
                    case 2:
                        try {
                            ((AddNoteActivity) this.target).recordButton.setBackgroundResource(R.drawable.record_btn_nomal);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    // Recording finished: arg1 holds the duration. The UI switches to audio-note
                    // mode, the wave resets to "0:00", and the playback bubble is shown for the
                    // recorded file. isRecording is cleared before recordLayout is hidden.
                    case 3:
                        AddNoteActivity activity = (AddNoteActivity) this.target;
                        activity.recordDuration = message.arg1;
                        activity.mediaType = "3";
                        activity.noteContent.setVisibility(View.GONE);
                        activity.noteDel.setVisibility(View.VISIBLE);
                        activity.showLayout.setVisibility(View.VISIBLE);
                        activity.noteAudioLayout.setVisibility(View.VISIBLE);
                        activity.audioWaveView.setVisibility(View.GONE);
                        activity.recordStartText.setVisibility(View.VISIBLE);
                        activity.recordStopText.setVisibility(View.GONE);
                        activity.recordMaxAlert.setVisibility(View.VISIBLE);
                        activity.audioWaveView.timeText = "0:00";
                        activity.audioWaveView.invalidate();
                        activity.recordButton.setBackgroundResource(R.drawable.record_btn_nomal);
                        activity.isRecording = false;
                        activity.recordLayout.setVisibility(View.GONE);
                        // Runs last, after the layouts are shown, binding the playback bubble to
                        // the path the presenter recorded to.
                        AddNoteActivity.initAudioBubble(activity, activity.notePresenter.getVoicePath());
                        return;
                    // A stop failure releases the recorder and returns the UI to idle; like case
                    // 7, this path clears isRecording.
                    case 5:
                        ToastUtils.show(R.string.stop_error, Toast.LENGTH_SHORT);
                        AddNoteActivity activity2 = (AddNoteActivity) this.target;
                        // The recorder is finished before the controls are reset.
                        activity2.notePresenter.finishRecording();
                        activity2.recordButton.setBackgroundResource(R.drawable.record_btn_nomal);
                        activity2.recordStartText.setVisibility(View.VISIBLE);
                        activity2.recordStopText.setVisibility(View.GONE);
                        activity2.recordMaxAlert.setVisibility(View.VISIBLE);
                        activity2.audioWaveView.timeText = "0:00";
                        activity2.audioWaveView.invalidate();
                        activity2.audioWaveView.setVisibility(View.GONE);
                        activity2.isRecording = false;
                        return;
                    case 7:
                        // All steps sit in one try, so an exception part way through skips the
                        // remaining resets, including clearing isRecording.
                        try {
                            ToastUtils.show(R.string.record_error, Toast.LENGTH_SHORT);
                            ((AddNoteActivity) this.target).recordButton.setBackgroundResource(R.drawable.record_btn_nomal);
                            ((AddNoteActivity) this.target).recordStartText.setVisibility(View.VISIBLE);
                            ((AddNoteActivity) this.target).recordStopText.setVisibility(View.GONE);
                            ((AddNoteActivity) this.target).recordMaxAlert.setVisibility(View.VISIBLE);
                            ((AddNoteActivity) this.target).audioWaveView.timeText = "0:00";
                            ((AddNoteActivity) this.target).audioWaveView.invalidate();
                            ((AddNoteActivity) this.target).audioWaveView.setVisibility(View.GONE);
                            ((AddNoteActivity) this.target).isRecording = false;
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    case 8:
                        AddNoteActivity activity3 = (AddNoteActivity) this.target;
                        // arg2 is elapsed seconds, formatted as m:ss from the epoch, e.g. 75 gives
                        // "1:15". The format uses UTC, so the device time zone does not shift
                        // the minutes. Minutes wrap past 59.
                        int seconds = message.arg2;
                        SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");
                        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        activity3.audioWaveView.timeText = timeFormat.format(new Date(seconds * 1000));
                        activity3.audioWaveView.invalidate();
                        return;
                    case 9:
                        // The level is stored before shifting, so any pair recycled in this same
                        // pass takes its height from it.
                        int level = message.arg1;
                        AudioWaveView audioWaveView = ((AddNoteActivity) this.target).audioWaveView;
                        try {
                            audioWaveView.volume = level;
                            size = audioWaveView.rightBars.size();
                            // Right bar i pairs with left bar size - i - 1, its mirror about the
                            // label. A pair whose right bar has passed width - barWidth is reset
                            // beside the label and does not move this tick; every other pair moves
                            // one step of barWidth + barGap outward. Example with width 400,
                            // barWidth 2 and barGap 3: a right bar at left 395 goes to 400, and on
                            // the next message 400 > 398 sends it back to the label.
                            while (i < size) {
                                if (((Rect) audioWaveView.rightBars.get(i)).left > audioWaveView.width - audioWaveView.barWidth) {
                                    audioWaveView.resetBarPair((Rect) audioWaveView.leftBars.get(size - i - 1), (Rect) audioWaveView.rightBars.get(i));
                                    i++;
                                } else {
                                    ((Rect) audioWaveView.rightBars.get(i)).left += audioWaveView.barWidth + audioWaveView.barGap;
                                    ((Rect) audioWaveView.rightBars.get(i)).right = ((Rect) audioWaveView.rightBars.get(i)).left + audioWaveView.barWidth;
                                    ((Rect) audioWaveView.leftBars.get(size - i - 1)).right -= audioWaveView.barWidth + audioWaveView.barGap;
                                    ((Rect) audioWaveView.leftBars.get(size - i - 1)).left = ((Rect) audioWaveView.leftBars.get(size - i - 1)).right - audioWaveView.barWidth;
                                    i++;
                                }
                            }
                            // One invalidate after the whole pass redraws all moved bars together.
                            audioWaveView.invalidate();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    default:
                        // Any other code under type 0 is ignored.
                        return;
                }
            default:
                // Same walk as the volume case, but volume is left unchanged, so recycled bars
                // reuse the last level received.
                AudioWaveView audioWaveView = (AudioWaveView) this.target;
                size = audioWaveView.rightBars.size();
                while (i < size) {
                    if (((Rect) audioWaveView.rightBars.get(i)).left > audioWaveView.width - audioWaveView.barWidth) {
                        audioWaveView.resetBarPair((Rect) audioWaveView.leftBars.get(size - i - 1), (Rect) audioWaveView.rightBars.get(i));
                        i++;
                    } else {
                        ((Rect) audioWaveView.rightBars.get(i)).left += audioWaveView.barWidth + audioWaveView.barGap;
                        ((Rect) audioWaveView.rightBars.get(i)).right = ((Rect) audioWaveView.rightBars.get(i)).left + audioWaveView.barWidth;
                        ((Rect) audioWaveView.leftBars.get(size - i - 1)).right -= audioWaveView.barWidth + audioWaveView.barGap;
                        ((Rect) audioWaveView.leftBars.get(size - i - 1)).left = ((Rect) audioWaveView.leftBars.get(size - i - 1)).right - audioWaveView.barWidth;
                        i++;
                    }
                }
                audioWaveView.invalidate();
                return;
        }
    }
}
