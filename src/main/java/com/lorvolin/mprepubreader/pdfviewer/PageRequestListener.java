package com.lorvolin.mprepubreader.pdfviewer;

import java.util.List;

import app.pdf.PageMarksListener;

/** Takes the marks of one page from the server and redraws the page's hot areas. */
final class PageRequestListener implements PageMarksListener {
    final HotAreaRenderer renderer;

    PageRequestListener(HotAreaRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onMarksLoaded(int page, List marks) {
        // Requests count pages from 1, the renderer's maps from 0.
        renderer.entitiesByPage.put(page - 1, marks);
        renderer.rescaleAreas(renderer.pdfView.getZoom(), renderer.pdfView.getCurrentPage());
        renderer.pdfView.invalidate();
    }
}
