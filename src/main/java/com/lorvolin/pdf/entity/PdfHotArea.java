package com.lorvolin.pdf.entity;

import java.util.ArrayList;

/**
 * A clickable area of a PDF page: closed Bezier contours, a Path.FillType ordinal, and the mark
 * it opens.
 */
public class PdfHotArea {
    public ArrayList<ArrayList<BezierPoint>> points = new ArrayList<>();
    public int fillType;
    public PdfMarkEntity entity;

    public void bindEntity(PdfMarkEntity entity) {
        this.entity = entity;
    }
}
