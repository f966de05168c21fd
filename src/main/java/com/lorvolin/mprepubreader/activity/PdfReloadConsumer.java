/*
 * Each value from an RxJava stream triggers handleIsliMark with the reader's current pdfMark. Mode
 * 0 treats the source as the PDF reader activity itself. Any other mode treats it as a PdfOpenTask
 * and uses that task's activity field.
 */
package com.lorvolin.mprepubreader.activity;

import io.reactivex.functions.Consumer;

/** Reloads the current PDF mark each time a timer value is received. */
final class PdfReloadConsumer implements Consumer {
    final Object source;
    public final int mode;

    public PdfReloadConsumer(Object source, int mode) {
        this.mode = mode;

        this.source = source;
    }

    public final void reload() {
        PDFReadActivity activity;
        switch (mode) {
            case 0:
                activity = (PDFReadActivity) source;
                boolean initialized = activity.initialized;
                activity.handleIsliMark(activity.pdfMark);
                return;

            default:
                // The activity is taken from the task at call time, so the mark is read fresh on
                // each emission.
                activity = ((PdfOpenTask) this.source).activity;
                activity.handleIsliMark(activity.pdfMark);
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0:
                // The value is cast to Long but otherwise unused; the emission only signals when
                // to reload, and a non-Long value would throw ClassCastException.
                Long t = (Long) obj;
                reload();
                break;
           
            default:
                t = (Long) obj;
                reload();
                break;
        }
    }
}
