/*
 * One SeekBar listener class serves four media widgets, chosen by type and cast from the
 * LinearLayout client: 0 is AudioTempWidget, 1 AudioWidget, 2 IsliAudioWidget, and any other value
 * VideoWidget. The audio types map the bar to a playback position as duration * progress / max in
 * milliseconds and update their time labels. IsliAudioWidget shows the remaining seconds as a
 * countdown. Only type 2 reacts to live drags, and type 1 starts playback when a touch begins.
 * When the touch ends, every type seeks, though type 1 does so only while its looping flag is set.
 * When a seek throws, the audio branches reset a label and try prepareAsync, whose own failures
 * are only logged.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int type;
    final LinearLayout client;

    public ProgressSeekListener(LinearLayout self, int type) {
        this.type = type;
        this.client = self;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (type) {
            case 2: {
                if (fromUser) {
                    IsliAudioWidget audio = ((IsliAudioWidget) client);
                    // The countdown treats progress as a percentage: with a duration of 60000 ms
                    // and progress 25, the remaining time is 60000 - 15000 = 45000 ms, shown as
                    // "45''".
                    int currentProgress = audio.duration - ((audio.duration * progress) / 100);
                    audio.extendCountDownText.setText((currentProgress / 1000) + "''");
                    audio.countDownText.setText((currentProgress / 1000) + "''");
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (type) {
            case 1: {
                AudioWidget widget = ((AudioWidget) client);
                if (widget.mediaPlayer != null) {
                    // Touching the bar while the player exists but is not playing starts playback
                    // first.
                    if (!AudioWidget.isPlayingSafe(widget)) {
                        widget.startPlayback();
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        switch (type) {
            case 0: {
                AudioTempWidget widget = (AudioTempWidget) client;
                try {
                    int progress = widget.mPlaySeek.getProgress();
                    int duration = widget.mMediaPlayer.getDuration();
                    int max = widget.mPlaySeek.getMax();
                    // With a duration of 200000 ms, progress 50 and max 100, the seek goes to
                    // 100000 ms. The same value is stored as currentPosition.
                    widget.mMediaPlayer.seekTo((duration * progress) / max);
                    widget.currentPosition = (duration * progress) / max;
                    widget.completeFlag = false;
                    // mPlayTime shows the total length and curProgressText shows the new position,
                    // both formatted by getDateToString; an empty result leaves the label as it
                    // was.
                    String time = widget.getDateToString(duration);
                    if (!TextUtils.isEmpty(time)) {
                        widget.mPlayTime.setText(time);
                    }
                    String curTime = widget.getDateToString(widget.currentPosition);
                    if (!TextUtils.isEmpty(curTime)) {
                        widget.curProgressText.setText(curTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    widget.curProgressText.setText("00:00");
                    try {
                        widget.mMediaPlayer.prepareAsync();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return;
            }
            case 1: {
                AudioWidget widget = ((AudioWidget) client);
                // Without the looping flag, lifting the finger does nothing for this widget.
                if (widget.looping) {
                    try {
                        // The position is read before the seek, so the playing-time label and the
                        // 5 s check below use the position before the seek.
                        int currentPosition = widget.mediaPlayer.getCurrentPosition();
                        int progress = widget.seekBar.getProgress();
                        int duration = widget.mediaPlayer.getDuration();
                        int max = widget.seekBar.getMax();
                        widget.mediaPlayer.seekTo((duration * progress) / max);

                        String duri = widget.formatTime(duration);
                        if (!TextUtils.isEmpty(duri)) {
                            widget.durationText.setText(duri);
                        }
                        String playing = widget.formatTime(currentPosition);
                        if (!TextUtils.isEmpty(playing)) {
                            widget.playingTimeText.setText(playing);
                        }
                        // For example, a 180000 ms track at 176000 ms leaves 4000 < 5000, so
                        // onRefresh runs if a listener is set and playRequested is false.
                        // markPlayRequested follows.
                        if (duration - currentPosition < 5000 && widget.playListener != null && !widget.playRequested) {
                            widget.playListener.onRefresh();
                            AudioWidget.markPlayRequested(widget);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        widget.playingTimeText.setText("00:00");
                        try {
                            widget.mediaPlayer.prepareAsync();
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                return;
            }
            case 2: {
                IsliAudioWidget audio = (IsliAudioWidget) client;
                try {
                    audio.mediaPlayer.getCurrentPosition();
                    int progress = audio.seekBar.getProgress();
                    audio.mediaPlayer.getDuration();
                    int max = audio.seekBar.getMax();
                    // The countdown divides by 100 while the seek divides by max, so both agree
                    // only when max is 100.
                    int currentProgress = audio.duration - ((audio.duration * progress) / 100);
                    audio.extendCountDownText.setText((currentProgress / 1000) + "''");
                    audio.countDownText.setText((currentProgress / 1000) + "''");
                    // The seek target comes from the widget's own duration field, not from the
                    // player.
                    audio.mediaPlayer.seekTo((audio.duration * progress) / max);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the extended countdown label is reset on failure.
                    audio.extendCountDownText.setText("0''");
                    try {
                        audio.mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return;
            }
            default: {
                // The bar's progress is passed straight to VideoView.seekTo, which takes
                // milliseconds, so the bar's range is treated as the video's time in ms.
                VideoWidget driver = ((VideoWidget) client);
                int progress = seekBar.getProgress();
                driver.videoView.seekTo(progress);
                return;
            }
        }
    }
}
