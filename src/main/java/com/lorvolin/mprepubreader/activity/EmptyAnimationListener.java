/*
 * Gives animation listeners empty, final repeat and start callbacks, so subclasses implement only
 * the end callback.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.animation.Animation;

// Java动画的监听器
abstract class EmptyAnimationListener implements Animation.AnimationListener{
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
