/*
 * Animates the pull layout's scroll from the release position back to 0 over 200 ms with a
 * decelerating curve, reposting itself on each animation frame. The first run only records the
 * start time. Later runs compute the position from the elapsed time and pass it to scrollContent.
 */
package com.lorvolin.epubreader.view;

import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

final class SmoothScrollRunnable implements Runnable {
    final EpubPullLayout owner;
    private boolean running;
    private final DecelerateInterpolator interpolator;
    private final int targetY;
    private final int startY;
    private final long duration;
    private long startTime;
    private int lastPosition;

    public SmoothScrollRunnable(EpubPullLayout owner, int targetY) {
        this.owner = owner;
        this.running = true;
        this.startTime = -1L;
        this.lastPosition = -1;
        this.targetY = targetY;
        this.startY = 0;
        this.interpolator = new DecelerateInterpolator();
        this.duration = 200L;
    }

    public final void stop() {
        this.running = false;
        this.owner.removeCallbacks(this);
    }

    @Override
    public final void run() {
        long startT = this.startTime;
        int startPosition = this.startY;
        if (startT == -1L) {
            this.startTime = System.currentTimeMillis();
        } else {
            // Progress is measured in thousandths from 0 to 1000. Starting from -150 at progress
            // 500, the curve 1 - (1 - t)² gives 0.75, and the position becomes -150 -
            // round(-112.5), which is -38.
            long progress = Math.max(Math.min((System.currentTimeMillis() - this.startTime) * 1000L / this.duration, 1000L), 0L);
            int from = this.targetY;
            owner.scrollContent(this.lastPosition = from - Math.round(this.interpolator.getInterpolation(progress / 1000.0F) * (from - startPosition)));
        }

        // Reposting stops once the position reaches 0 or stop() has been called. lastPosition
        // starts at -1, so the first run always reposts.
        if (this.running && startPosition != this.lastPosition) {
            ViewCompat.postOnAnimation(owner, this);
        }
    }
}
