/*
 * Android service that owns at most one AudioPlayer: the player is created lazily on the first
 * start command and released once all clients have unbound or the service is destroyed. Binding
 * returns a ServiceBinder that adds no methods of its own, so clients get no handle to the player
 * through it.
 */
package com.lorvolin.mprepubreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import media.player.AudioPlayer;

/**
 * 音频播放用的service。播放主类为AudioPlayer.java
 */
public class AudioPlayerService extends Service {
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Null until onStartCommand runs, and reset to null after release so that a later start builds
     * a fresh player.
     */
    private AudioPlayer player = null;

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            player = new AudioPlayer(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        if (player != null) {
            player.release();
            player = null;
        }
        return super.onUnbind(intent);
    }
}
