package com.lorvolin.pdf.core;

import android.view.ScaleGestureDetector;

/**
 * Pinch on a PDFPageX: while pinching, scaleFactor (kept within the page's zoom limits) and the
 * focus give onDraw its live preview; at the end the factor is folded into zoomLevel.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final PDFPageX page;

    ScaleListener(PDFPageX page) {
        this.page = page;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = page.scaleFactor * detector.getScaleFactor();
        page.scaleFactor = Math.max(page.minScale / page.zoomLevel, Math.min(page.maxScale / page.zoomLevel, factor));
        page.focusX = detector.getFocusX();
        page.focusY = detector.getFocusY();
        page.invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        page.zoomLevel *= page.scaleFactor;
        page.scaleFactor = 1f;
        page.invalidate();
    }
}
