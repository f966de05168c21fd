/*
 * Carries one RenderResult from PageRenderHandler to pdfView.onBitmapRendered, reaching the view
 * through the handler's pdfView field when run() is executed by pdfView.post.
 */
package com.lorvolin.mprepubreader.pdfviewer;

import model.RenderResult;

/**
 * Runnable to trigger the drawing
 */
final class RenderResultRunnable implements Runnable {

    final PageRenderHandler renderHandler;

    final RenderResult renderResult;

    RenderResultRunnable(final PageRenderHandler renderHandler, final RenderResult renderResult) {
        this.renderHandler = renderHandler;
        this.renderResult = renderResult;
    }

    @Override
    public void run() {
        renderHandler.pdfView.onBitmapRendered(renderResult);
    }
}
