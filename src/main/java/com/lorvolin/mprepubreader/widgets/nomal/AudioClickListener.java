/*
 * Handles clicks for two AudioTempWidget buttons, chosen by type: 0 pauses playback and any other
 * value starts or restarts it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import app.audio.StringUtils2;
import app.download2.SecureFileCache;
import viewutil.DisplayUtils;

final class AudioClickListener implements View.OnClickListener {

    public final int type;
    final AudioTempWidget client;

    public AudioClickListener(AudioTempWidget client, int type) {
        this.type = type;
        this.client = client;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: {
                // A click is dropped when DisplayUtils.isFastClick(1000L) returns true.
                if (!DisplayUtils.isFastClick(1000L)) {
                    client.pause();
                }
                break;
            }
            default: {
                if (!DisplayUtils.isFastClick(1000L)) {
                    // The file at mPlayPath is decrypted before playback, but only when the path
                    // is not empty.
                    if (!StringUtils2.isEmpty(client.mPlayPath)){
                        SecureFileCache.getInstance().decryptFile(client.mPlayPath);
                    }
                    // An existing player is restarted; without one, play is called instead.
                    if (client.mMediaPlayer != null){
                        client.restart();
                    } else {
                        client.play();
                    }
                }
            }
        }
    }
}
