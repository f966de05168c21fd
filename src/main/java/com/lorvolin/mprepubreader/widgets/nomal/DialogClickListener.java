/*
 * Dialog button listener whose target type depends on mode: modes 0 and 1 expect an
 * AudioProgressTask, and any other mode expects an HlsView. Mode 0 sends 1003, starts loading,
 * polls progress after one second and turns the media network preference off. Mode 1 turns it on
 * and sends 1005. Other modes stop video playback.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.DialogInterface;

import app.settings.AppPrefs;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Object target;
    public final int mode;

    public DialogClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
      switch (mode) {
        case 0: {
        // A target of the wrong type for its mode fails here with a ClassCastException.
        AudioProgressTask task = (AudioProgressTask) target;
        task.widget.handler.sendEmptyMessage(1003);
        IsliAudioWidget widget = task.widget;
        widget.startLoading();
        widget.progressHandler.postDelayed(widget.progressRunnable, 1000L);
        dialog.dismiss();
        AppPrefs.getSingleton().setMediaNetEnabled(false);
        break;
      }
      case 1: {
        AppPrefs.getSingleton().setMediaNetEnabled(true);
        dialog.dismiss();
        ((AudioProgressTask) target).widget.handler.sendEmptyMessage(1005);
        break;
      }
      default: {
          ((HlsView) target).stopPlayback();
          break;
      }
      }
    }
}
