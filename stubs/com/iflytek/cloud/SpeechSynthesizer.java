// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, download-only, not on Maven Central): the synthesizer, handing on to android.speech.tts.TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final TextToSpeech tts;
    /**
     * Keys are only stored, and only SPEED changes how the platform voice sounds; in MSC, keys
     * such as voice_name choose the engine and the speaker.
     */
    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private int spokenTo;
    private boolean paused;

    private SpeechSynthesizer(Context context, InitListener initListener) {
        tts = new TextToSpeech(context, status -> {
            if (initListener != null) initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : 20999);
        });
        // onBufferProgress and onEvent are never called in this stub, whereas MSC reports through
        // onBufferProgress how much of the audio it has buffered.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override public void onStart(String id) { post(() -> listener.onSpeakBegin()); }
            @Override public void onDone(String id) { if (!paused) post(() -> listener.onCompleted(null)); }
            @Override public void onError(String id) { post(() -> listener.onCompleted(new SpeechError(20999, "tts error"))); }

            @Override
            public void onRangeStart(String id, int start, int end, int frame) {
                spokenTo = start;
                int percent = text == null || text.isEmpty() ? 0 : start * 100 / text.length();
                post(() -> listener.onSpeakProgress(percent, start, end));
            }
        });
    }

    private void post(Runnable r) {
        if (listener != null) main.post(r);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** Speed is 0..100 with 50 as normal, as in MSC; a null value clears the parameters. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
            return true;
        }
        params.put(key, value);
        if (SpeechConstant.SPEED.equals(key)) {
            try {
                tts.setSpeechRate(Math.max(1, Integer.parseInt(value)) / 50f);
            } catch (NumberFormatException ignored) {
            }
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        spokenTo = 0;
        paused = false;
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "msc") == TextToSpeech.SUCCESS ? 0 : 20999;
    }

    public void stopSpeaking() {
        paused = false;
        tts.stop();
    }

    /** The platform engine cannot pause: it stops and resumeSpeaking goes on from the last word. */
    public void pauseSpeaking() {
        paused = true;
        tts.stop();
        if (listener != null) listener.onSpeakPaused();
    }

    public void resumeSpeaking() {
        if (!paused || text == null) return;
        paused = false;
        tts.speak(text.substring(Math.min(spokenTo, text.length())), TextToSpeech.QUEUE_FLUSH, null, "msc");
        if (listener != null) listener.onSpeakResumed();
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public boolean destroy() {
        tts.shutdown();
        return true;
    }
}
