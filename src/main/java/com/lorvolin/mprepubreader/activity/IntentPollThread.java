/*
 * Background thread for IsliShowActivity that checks the activity's pendingIntents list every
 * delay milliseconds and posts a ReaderTask for the newest intent to the activity's handler.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;

final class IntentPollThread extends Thread {
    final IsliShowActivity activity;
    /**
     * Setting this to false stops the loop after its current sleep.
     */
    public boolean running = true;

    IntentPollThread(IsliShowActivity isliShowActivity) {
        this.activity = isliShowActivity;
    }

    @Override
    public final void run() {
        super.run();
        // Wakes up periodically and forwards only the newest queued intent.
        while (this.running) {
            try {
                Thread.sleep(this.activity.delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the thread and removes every callback and message on the
                // handler, so ReaderTasks posted earlier but not yet run are dropped.
                this.running = false;
                this.activity.handler.removeCallbacksAndMessages(null);
                break;
            }
            // Code that adds intents must hold the same lock, and clear drops every older intent
            // that was queued behind the newest one.
            synchronized (this.activity.pendingIntents) {
                if (this.activity.pendingIntents.size() > 0) {
                    Intent intent = (Intent) this.activity.pendingIntents.get(this.activity.pendingIntents.size() - 1);
                    this.activity.handler.post(new ReaderTask(0, this, intent));
                    this.activity.pendingIntents.clear();
                }
            }
        }
    }
}
