/*
 * Receives engine init and playback events from the iFlytek speech synthesizer and drives reading
 * through the state it shares with SpeechSynth. arrayDataPosition indexes mSpackTestData, the
 * sentences to speak, while mIndexPagerData holds the current page's sentences. Each completed
 * sentence advances the index and speaks the next one through spackOneText until the page or the
 * data runs out. Progress events watch the page's last sentence so the next page can start early,
 * and isExitNextText carries that decision into completion handling. Errors and exceptions end in
 * stopSpeakIng.
 */
package com.lorvolin.mprepubreader.ttsvoice;

import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.lorvolin.epubreader.entity.TextSentenceEntity;
import com.lorvolin.mprepubreader.R;

final class SpeechSynthCallback implements InitListener, SynthesizerListener {
    private final SpeechSynth speechSynth;

    public SpeechSynthCallback(SpeechSynth speechSynth) {
        this.speechSynth = speechSynth;
    }

    @Override
    public final void onInit(int code) {
        try {
            // A nonzero init code is a failure, and the code is appended to the failure tip.
            if (code != 0) {
                speechSynth.showTip(0, speechSynth.mActivity.getString(R.string.voice_play_fail) + code);
                speechSynth.stopSpeakIng();
                return;
            }
            if (speechSynth.mSpackTestData != null && speechSynth.mSpackTestData.length > 0) {
                speechSynth.setParam();
                // Any speech already running is stopped first, so only the sentence at
                // arrayDataPosition is heard.
                if (speechSynth.mTts.isSpeaking()) {
                    speechSynth.mTts.stopSpeaking();
                }
                speechSynth.mTts.startSpeaking(speechSynth.mSpackTestData[speechSynth.arrayDataPosition].text, speechSynth.mTtsListener);
            }
        } catch (Exception e) {
            speechSynth.stopSpeakIng();
            e.printStackTrace();
        }
    }

    @Override
    public final void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public final void onCompleted(SpeechError speechError) {
        if (speechError == null) {
            try {
                // On the last page, the first completion jumps to index 1 and sets isLastPags, and
                // later completions step by one. For example, if index 4 finishes first, the next
                // sentence is index 1, then 2, then 3.
                if (speechSynth.isLastPager) {
                    if (!speechSynth.isLastPags) {
                        speechSynth.arrayDataPosition = 1;
                        speechSynth.isLastPags = true;
                    } else {
                        speechSynth.arrayDataPosition++;
                    }
                    if (speechSynth.mSpackTestData.length > speechSynth.arrayDataPosition) {
                        speechSynth.spackOneText(speechSynth.mSpackTestData[speechSynth.arrayDataPosition].text);
                    } else {
                        if (speechSynth.mActivity != null && speechSynth.mActivity.readerPresenter != null) {
                            speechSynth.mActivity.readerPresenter.showEndPage();
                            speechSynth.mActivity.isListening = false;
                        }
                        speechSynth.stopSpeakIng();
                    }
                } else {
                    speechSynth.arrayDataPosition++;
                    // A set isExitNextText lets reading run past the page's sentence count into
                    // the following sentences. Any exception, such as an index beyond
                    // mSpackTestData, is caught and stops playback.
                    if (speechSynth.isExitNextText || speechSynth.arrayDataPosition < speechSynth.mIndexPagerData.length) {
                        speechSynth.spackOneText(speechSynth.mSpackTestData[speechSynth.arrayDataPosition].text);
                    } else if (speechSynth.mListenBook != null) {
                        speechSynth.mListenBook.beginListenNextPage();
                    } else {
                        speechSynth.stopSpeakIng();
                    }
                }
            } catch (Exception e) {
                speechSynth.stopSpeakIng();
                e.printStackTrace();
            }
        } else {
            speechSynth.stopSpeakIng();
        }
    }

    @Override
    public final void onSpeakBegin() {
        if (!speechSynth.isvoiceplaying) {
            speechSynth.isvoiceplaying = true;
        }
        try {
            // Reports the sentence now starting so the listener can follow it; without a listener,
            // playback stops.
            if (speechSynth.mListenBook != null) {
                speechSynth.mListenBook.playingtextData(speechSynth.mSpackTestData[speechSynth.arrayDataPosition]);
            } else {
                speechSynth.stopSpeakIng();
            }
            if (speechSynth.isPause) {
                speechSynth.isPause = false;
            }
        } catch (Exception e) {
            speechSynth.stopSpeakIng();
            e.printStackTrace();
        }
    }

    @Override
    public final void onSpeakPaused() {
        if (!speechSynth.isPause) {
            speechSynth.isPause = true;
        }
    }

    @Override
    public final void onSpeakProgress(int percent, int beginPos, int endPos) {
        // Progress is compared only once the index reaches the page's last sentence and the spoken
        // text contains it. The threshold is the end sentence's share of the spoken text's length:
        // a 10-char end sentence inside 40 spoken chars gives 25, so the next page is requested at
        // 25 percent.
        if (speechSynth.arrayDataPosition >= speechSynth.mIndexPagerData.length - 1) {
            TextSentenceEntity pageEndSentence = speechSynth.mIndexPagerData[speechSynth.mIndexPagerData.length - 1];
            TextSentenceEntity spokenSentence = speechSynth.mSpackTestData[speechSynth.arrayDataPosition];
            if (spokenSentence.text.contains(pageEndSentence.text)) {
                if (((double) percent) >= (((double) pageEndSentence.text.length()) / ((double) spokenSentence.text.length())) * 100.0d) {
                    if (!speechSynth.isExitNextText) {
                        speechSynth.isExitNextText = true;
                    }
                    if (speechSynth.mListenBook != null) {
                        speechSynth.mListenBook.beginListenNextPage();
                        return;
                    } else {
                        speechSynth.stopSpeakIng();
                        return;
                    }
                }
                // Below the threshold the flag is cleared, so onCompleted falls back to the
                // page-length check.
                if (speechSynth.isExitNextText) {
                    speechSynth.isExitNextText = false;
                    return;
                }
                return;
            }
            return;
        }
        // Earlier sentences clear any flag left over from a previous page.
        if (speechSynth.isExitNextText) {
            speechSynth.isExitNextText = false;
        }
    }

    @Override
    public final void onSpeakResumed() {
        if (speechSynth.isPause) {
            speechSynth.isPause = false;
        }
    }

    @Override
    public final void onEvent(int i, int i2, int i3, Bundle bundle) {
    }
}
