/*
 * Resets playback state when a broadcast arrives. The untyped target is cast by kind, so a kind
 * that does not match the target's type throws ClassCastException in onReceive.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

/**
 * Dispatches on kind: 0 resets a VoicePlayer after a stop broadcast, any other value resets an
 * AudioPlayer.
 */
final class PlayerReceiver extends BroadcastReceiver {

    public final int kind;
    final Object target;

    public PlayerReceiver(Object target, int kind){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind){
            case 0:
                // VoicePlayer registers a kind-0 receiver for the "stop_view" action in its
                // constructor.
                VoicePlayer player = (VoicePlayer) target;
                if (player.bubbleRef != null && player.bubbleRef.get() != null) {
                    AudioPlayBubble bubble = (AudioPlayBubble) player.bubbleRef.get();
                    bubble.showStopped();
                }

                player.currentUrl = null;
                // State 1 is the stopped value; VoicePlayer.onPrepared does not start playback
                // while it is set.
                player.state = 1;
                break;
            default:
                // Any kind other than 0 needs an AudioPlayer target.
                AudioPlayer listener = (AudioPlayer) target;
                if (listener.bubble != null) {
                    listener.bubble.handler.sendEmptyMessage(1);
                }

                listener.currentUrl = null;
                // Only a playing player is stopped; playState becomes 1 either way.
                if (listener.player != null && listener.player.isPlaying()) {
                    listener.player.stop();
                }
                listener.playState = 1;
                break;
        }

    }
}
