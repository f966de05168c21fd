/*
 * Receives the sentence now spoken and next-page requests from speech synthesis, and declares a
 * stop call.
 */
package com.lorvolin.mprepubreader.ttsvoice.interfaces;

import com.lorvolin.epubreader.entity.TextSentenceEntity;

public interface ListenBook {

    void stopVoicePlay(boolean bIsDrop);

    void beginListenNextPage();

    void playingtextData(TextSentenceEntity text);
}
