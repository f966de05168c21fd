/*
 * Closes the no-MVP preview when its loading dialog is cancelled: the dialog is dismissed first,
 * then the activity finishes.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.content.DialogInterface;

final class NoMvpCancelListener implements DialogInterface.OnCancelListener {
    final NoMvpHandler handler;

    NoMvpCancelListener(NoMvpHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        NoMvpHandler handler = this.handler;
        handler.activity.loadingView.dismiss();
        handler.activity.finish();
    }
}
