/*
 * Thread that runs the given audio widget's startPlayback away from the thread that calls start().
 */
package com.lorvolin.mprepubreader.activity;

import com.lorvolin.mprepubreader.widgets.nomal.AudioWidget;

final class AudioWidgetThread extends Thread {
    final AudioWidget audioWidget;

    AudioWidgetThread(AudioWidget audioWidget) {
        this.audioWidget = audioWidget;
    }

    @Override
    public final void run() {
        this.audioWidget.startPlayback();
    }
}
