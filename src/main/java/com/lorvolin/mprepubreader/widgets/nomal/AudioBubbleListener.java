/*
 * Callback for audio bubble events: a bubble changing, playback starting, and playback stopping.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface  AudioBubbleListener
{

    public abstract void onBubbleChanged(AudioPlayBubble audioplaybubble);

    public abstract void onStart();

    public abstract void onStop();
}
