package com.lorvolin.pdf.entity;

/** One node of a hot-area outline: the anchor and the control points before and after it. */
public class BezierPoint {
    public int anchorX;
    public int anchorY;
    public int leftControlX;
    public int leftControlY;
    public int rightControlX;
    public int rightControlY;
}
