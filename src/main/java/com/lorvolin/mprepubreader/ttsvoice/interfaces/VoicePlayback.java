/*
 * Takes the sentences to play, along with a pause flag.
 */
package com.lorvolin.mprepubreader.ttsvoice.interfaces;

import com.lorvolin.epubreader.entity.TextSentenceEntity;

public interface VoicePlayback {

    void setPlayData(TextSentenceEntity[] enties, boolean isPause) ;
}
