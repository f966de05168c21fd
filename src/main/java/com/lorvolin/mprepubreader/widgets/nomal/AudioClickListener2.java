/*
 * Click handler bound to an AudioWidget, where kind picks the action: kind 0 pauses playback, and
 * any other kind resumes it when the widget already holds a media player or starts it fresh when
 * it does not.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class AudioClickListener2 implements View.OnClickListener {
    public final int kind;
    final AudioWidget widget;

    public AudioClickListener2(AudioWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        int i = kind;
        AudioWidget audiowidget = widget;
        if(i != 0) {
            if(audiowidget.mediaPlayer != null) {
                audiowidget.resumePlayback();
            } else {
                audiowidget.startPlayback();
            }
        } else {
            audiowidget.pausePlayback();
        }
    }
}
