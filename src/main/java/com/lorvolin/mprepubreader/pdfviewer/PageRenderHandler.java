/*
 * Renders PDF page regions into bitmaps on the looper given to it, one RenderTask per message.
 * handleMessage opens the task's page in pdfiumCore if needed and closes any open page exactly
 * five before or after it. It then fills a white bitmap, either recycled from pdfView.cacheManager
 * or newly made, with the page scaled so the task's fractional bounds cover the whole bitmap.
 * While rendering is on, the result is passed to pdfView.post inside a RenderResultRunnable; after
 * pause() the bitmap is recycled instead.
 */
package com.lorvolin.mprepubreader.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvolin.pdf.core.PdfiumCore;

import model.RenderResult;
import app.pdf.PdfDocumentHandle;

import java.util.HashSet;

/**
 * Wrapper to run long running rendering in a thread
 */
final class PageRenderHandler extends Handler {

    /**
     * Temp values used to compute size of bitmap
     */
    private RectF pageRectF = new RectF();
    private Rect pageRect = new Rect();

    /**
     * Pdf matrix to translate canvas
     */
    private Matrix matrix = new Matrix();
    /**
     * Pages opened by loadPage and not yet closed; checked so each page is loaded only once while
     * it stays open.
     */
    private final HashSet pendingPages = new HashSet();
    private PdfiumCore pdfiumCore;
    private PdfDocumentHandle pdfDocument;
    PDFView pdfView;
    /**
     * False at start, so every result is discarded until resume() is called.
     */
    private boolean rendering = false;

    PageRenderHandler(Looper looper, PDFView pdfView, PdfiumCore pdfiumCore, PdfDocumentHandle pdfDocument) {
        super(looper);
        this.pdfView = pdfView;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
    }

    final void resume() {
        rendering = true;
    }

    final void pause() {
        rendering = false;
    }

    @Override
    public void handleMessage(Message message) {
        RenderTask task = (RenderTask) message.obj;
        if (!pendingPages.contains(task.page)) {
            pendingPages.add(task.page);
            pdfiumCore.loadPage(pdfDocument, task.page);
        }
        if (pendingPages.contains(task.page - 5)) {
            pdfiumCore.closePage(pdfDocument, task.page - 5);
            pendingPages.remove(task.page - 5);
        }
        if (pendingPages.contains(task.page + 5)) {
            pdfiumCore.closePage(pdfDocument, task.page + 5);
            pendingPages.remove(task.page + 5);
        }
        final int w = Math.round(task.width);
        final int h = Math.round(task.height);
        RenderResult renderResult = null;
        Bitmap render = null;
        try {
            render = pdfView.cacheManager.getRecycledBitmap();
            if (render == null) {
                render = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            render.eraseColor(Color.WHITE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            render = null;
        }
        if (render != null) {
            final RectF bounds = task.bounds;
            matrix.reset();
            // Example: bounds (0.5, 0, 1, 0.5) with w = h = 100 maps (0,0,100,100) to
            // (-100,0,100,200), a 200 by 200 page shifted left by 100, so the bitmap shows the
            // page's top right quarter.
            matrix.postTranslate(-bounds.left * (float) w, -bounds.top * (float) h);
            matrix.postScale(1.0f / bounds.width(), 1.0f / bounds.height());
            pageRectF.set(0, 0, w, h);
            matrix.mapRect(pageRectF);
            pageRectF.round(pageRect);
            pdfiumCore.renderPage(pdfDocument, render, task.page, pageRect.left, pageRect.top, pageRect.width(), pageRect.height());
            renderResult = new RenderResult(task.page, render, task.bounds, task.thumbnail, task.cacheOrder);
        }
        if (renderResult != null) {
            if (rendering) {
                pdfView.post(new RenderResultRunnable(this, renderResult));
            } else {
                renderResult.bitmap.recycle();
            }

        }
    }
}
