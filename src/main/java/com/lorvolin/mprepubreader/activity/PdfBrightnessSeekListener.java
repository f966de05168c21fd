/*
 * Serves two seek bars on the PDF reader, with the action code chosen at construction picking the
 * bar. Action 0 is the page bar: the PDF view jumps only when the user lets go. Any other action
 * is the brightness bar, applied while dragging and saved on release, but only when the reader is
 * not following system brightness.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.SeekBar;

import app.settings.AppPrefs;

final class PdfBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PDFReadActivity activity;
    public final int action;

    public PdfBrightnessSeekListener(PDFReadActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.action) {
            case 0:
                // The page bar ignores progress changes, so the view jumps once per drag rather
                // than on every change.
                return;
            default:
                // Progress set by code, where fromUser is false, also changes the brightness here.
                if (!this.activity.followSystemBrightness) {
                    PDFReadActivity.setScreenBrightness(this.activity, progress);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.action) {
            case 0:
                // The page bar's maximum is the last page index, so its progress is the page.
                this.activity.pdfView.jumpTo(seekBar.getProgress());
                return;
            default:
                if (!this.activity.followSystemBrightness) {
                    PDFReadActivity.setScreenBrightness(this.activity, seekBar.getProgress());
                    AppPrefs.getInstance();
                    // For example, user id 17 saves under the key "17_bright"; commit writes
                    // synchronously before returning.
                    int progress = seekBar.getProgress();
                    // Brightness is stored per user
                    AppPrefs.getEditor().putInt(AppPrefs.getUserId() + "_bright", progress).commit();
                    return;
                }
                return;
        }
    }
}
