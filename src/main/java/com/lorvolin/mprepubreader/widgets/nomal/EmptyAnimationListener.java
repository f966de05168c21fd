package com.lorvolin.mprepubreader.widgets.nomal;

/**
 * Animation listener whose two callbacks do nothing.
 */
final class EmptyAnimationListener extends y7.c_2
{
    @Override
    public final void a(y7.b_2 animator)
    {
    }

    @Override
    public final void c(y7.b_2 animator)
    {
    }
}
