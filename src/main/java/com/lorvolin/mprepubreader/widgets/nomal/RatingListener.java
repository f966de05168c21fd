package com.lorvolin.mprepubreader.widgets.nomal;

/**
 * Told by MarkView when the user picks a rating (0-based star index).
 */
public interface RatingListener {
    void onLevelSelected(int level);
}
