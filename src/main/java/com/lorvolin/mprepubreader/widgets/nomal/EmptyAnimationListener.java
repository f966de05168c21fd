/*
 * Animator listener that overrides start and end with empty bodies, so attaching it reacts to no
 * animator event.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

final class EmptyAnimationListener extends android.animation.AnimatorListenerAdapter
{
    @Override
    public final void onAnimationStart(android.animation.Animator animator)
    {
    }

    @Override
    public final void onAnimationEnd(android.animation.Animator animator)
    {
    }
}
