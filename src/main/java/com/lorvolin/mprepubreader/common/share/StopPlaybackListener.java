/*
 * Audio bubble listener that stops all voice playback whenever the bubble reports a change; start
 * and stop events do nothing.
 */
package com.lorvolin.mprepubreader.common.share;

import app.audio.VoicePlayer;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class StopPlaybackListener implements
		com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener {
	@Override
	public void onBubbleChanged(AudioPlayBubble bubble) {
		VoicePlayer.getInstance().stopAll();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}
