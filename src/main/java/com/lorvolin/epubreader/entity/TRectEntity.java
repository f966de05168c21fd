package com.lorvolin.epubreader.entity;

import android.graphics.Rect;

/** A rectangle of laid-out text, filled in by the native renderer (UserEventHandler). */
public class TRectEntity {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect toAndroidRect() {
        return new Rect(left, top, right, bottom);
    }
}
