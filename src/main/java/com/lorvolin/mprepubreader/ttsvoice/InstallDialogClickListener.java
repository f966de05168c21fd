/*
 * Handles taps in the install popup: actions 0 and 1 only dismiss it, and any other action
 * (SpeechSynth registers 2) also opens the speech component's URL through a VIEW intent.
 */
package com.lorvolin.mprepubreader.ttsvoice;

import android.view.View;

import com.iflytek.cloud.SpeechUtility;

final class InstallDialogClickListener implements View.OnClickListener {
    final SpeechSynth synth;
    public final int action;

    public InstallDialogClickListener(SpeechSynth synth, int action) {
        this.action = action;
        this.synth = synth;
    }

    @Override
    public void onClick(View v) {
        switch (action){
            case 0:
                synth.xunfeiApkInstaller.dismiss();
                break;
            case 1:
                synth.xunfeiApkInstaller.dismiss();
                break;
            default:
                synth.xunfeiApkInstaller.dismiss();
                synth.processInstall(synth.mActivity, SpeechUtility.getUtility().getComponentUrl());
                break;
        }
    }
}
