package com.lorvolin.mprepubreader.widgets.nomal;

/**
 * Told by CommonRecycleView when its list has been scrolled to the bottom.
 */
public interface BottomScrollListener {
    void onResult();
}
