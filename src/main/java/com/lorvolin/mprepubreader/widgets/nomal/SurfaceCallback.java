/*
 * Ties HlsView's player to its drawing surface. When the surface is created, its holder is stored
 * and attached to the player if one exists. When the surface is destroyed, the holder is cleared
 * and the player is released through HlsView.releasePlayer. surfaceChanged leaves all state as it
 * is.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final HlsView hlsView;

	SurfaceCallback(HlsView hlsView) {
		this.hlsView = hlsView;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		int i = HlsView.DEFAULT_FLAG;
		HlsView hlsView = this.hlsView;
		hlsView.getClass();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		HlsView hlsView = this.hlsView;
		hlsView.surfaceHolder = surfaceHolder;
		if (hlsView.player != null) {
			hlsView.player.setVideoSurfaceHolder(hlsView.surfaceHolder);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		HlsView hlsView = this.hlsView;
		hlsView.surfaceHolder = null;
		HlsView.releasePlayer(hlsView);
	}
}
