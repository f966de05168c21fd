/*
 * Click handler that closes a reader preview screen; kind picks which activity class the stored
 * activity is cast to before finish() is called.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.view.View;

import com.lorvolin.mprepubreader.application.BaseActivity;

final class FinishOnClickListener implements View.OnClickListener {
    final BaseActivity activity;
    public final int kind;

    public FinishOnClickListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity activity = this.activity;
        // Kind 0 expects a ReaderPreviewActivity and any other kind a ReaderPreviewActivityNoMVP,
        // so an activity that does not match its kind throws ClassCastException on click.
        switch (this.kind) {
            case 0:
                ((ReaderPreviewActivity) activity).finish();
                break;
            default:
                ((ReaderPreviewActivityNoMVP) activity).finish();
                break;
        }
    }
}
