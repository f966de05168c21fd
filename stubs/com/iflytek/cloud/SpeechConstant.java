// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, download-only, not on Maven Central): parameter names and values.
package com.iflytek.cloud;

public final class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String REQUEST_AUDIO_FOCUS = "request_audio_focus";

    private SpeechConstant() {
    }
}
