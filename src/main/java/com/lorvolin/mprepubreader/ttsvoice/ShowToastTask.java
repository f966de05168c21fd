/*
 * Shows a long toast for a SpeechSynth, reusing the one Toast kept in its mToast field so a new
 * tip replaces the visible text instead of queueing another toast.
 */
package com.lorvolin.mprepubreader.ttsvoice;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.application.MPREpubReader;

final class ShowToastTask implements Runnable {
    private final String text;
    private final int stringResId;
    private final SpeechSynth synth;

    ShowToastTask(SpeechSynth synth, String text, int stringResId) {
        this.synth = synth;
        this.text = text;
        this.stringResId = stringResId;
    }

    @Override
    public final void run() {
        if (synth.mToast == null) {
            // An empty or null text falls back to the string resource, so callers pass either text
            // or a resource id.
            if (TextUtils.isEmpty(text)) {
                synth.mToast = Toast.makeText(MPREpubReader.getInstance(), MPREpubReader.getInstance().getString(stringResId), Toast.LENGTH_LONG);
            } else {
                synth.mToast = Toast.makeText(MPREpubReader.getInstance(), text, Toast.LENGTH_LONG);
            }
        } else {
            if (TextUtils.isEmpty(text)) {
                synth.mToast.setText(MPREpubReader.getInstance().getString(stringResId));
            } else {
                synth.mToast.setText(text);
            }
            // The duration is set again on reuse so every tip shows long.
            synth.mToast.setDuration(Toast.LENGTH_LONG);
        }
        synth.mToast.show();
    }
}
