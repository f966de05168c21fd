/*
 * Handles clicks for an audio widget that switches between two layouts. Tag 0 pauses playback and
 * swaps the limit layout for the extend layout. Tag 1 only posts message 1005 to the widget's
 * handler. Any other tag resumes playback and swaps back to the limit layout.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class IsliAudioClickListener implements View.OnClickListener {
    public final int tag;
    final IsliAudioWidget audioWidget;

    public IsliAudioClickListener(IsliAudioWidget iSLIAudioWidget, int tag) {
        this.tag = tag;
        this.audioWidget = iSLIAudioWidget;
    }

    @Override
    public final void onClick(View v) {
        switch (this.tag) {
            case 0:
                this.audioWidget.pausePlayback();
                this.audioWidget.limitLayout.setVisibility(View.GONE);
                this.audioWidget.extendLayout.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.audioWidget.handler.sendEmptyMessage(1005);
                return;
            default:
                this.audioWidget.resumePlayback();
                this.audioWidget.limitLayout.setVisibility(View.VISIBLE);
                this.audioWidget.extendLayout.setVisibility(View.GONE);
                return;
        }
    }
}
