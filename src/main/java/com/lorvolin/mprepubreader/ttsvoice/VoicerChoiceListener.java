/*
 * Applies a voicer picked from a dialog: the clicked position selects from mCloudVoicersValue, is
 * stored as selectedNum and is passed to setInformant, and then the dialog closes.
 */
package com.lorvolin.mprepubreader.ttsvoice;

import android.content.DialogInterface;

final class VoicerChoiceListener implements DialogInterface.OnClickListener {
    private final SpeechSynth synth;

    VoicerChoiceListener(SpeechSynth speechSynth) {
        this.synth = speechSynth;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SpeechSynth speechSynth = this.synth;
        speechSynth.voicer = speechSynth.mCloudVoicersValue[i];
        speechSynth.selectedNum = i;
        speechSynth.setInformant(speechSynth.voicer);
        dialogInterface.dismiss();
    }
}
