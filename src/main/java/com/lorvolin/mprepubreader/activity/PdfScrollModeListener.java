/*
 * Switches the PDF reader between horizontal and vertical scrolling when one of two icons is
 * tapped. Mode 0 switches to horizontal (stored value 1) and other modes to vertical (stored value
 * 0). Each switch saves the choice in preferences, swaps which icon is selected, stops the view's
 * animator, refreshes the scroll handle, and jumps back to the current page.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.ImageView;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.pdfviewer.PDFView;

final class PdfScrollModeListener implements View.OnClickListener {
    final ImageView firstIcon;
    final PDFReadActivity activity;
    final ImageView secondIcon;
    public final int mode;

    public PdfScrollModeListener(PDFReadActivity activity, ImageView firstIcon, ImageView secondIcon, int mode) {
        this.mode = mode;

        this.activity = activity;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                PDFReadActivity activity = this.activity;
                // Horizontal is set only when the saved value is 0 and activity.orientation is not
                // 2. A tap while already horizontal does nothing.
                if (activity.orientation != 2 && AppPrefs.getSingleton().getPrefs().getInt("pdfScrollOrientation", 0) == 0) {
                    AppPrefs.getSingleton().setPdfScrollOrientation(1);
                    firstIcon.setSelected(true);
                    secondIcon.setSelected(false);
                    activity.pdfView.setVertical(false);
                    // Any running animation is stopped before the layout direction changes and the
                    // page is jumped to.
                    activity.pdfView.animator.stop();
                    if (activity.pdfView.hasScrollHandle()) {
                        PDFView pdfView = activity.pdfView;
                        // The handle gets the page count and current page so it matches the new
                        // layout; this is skipped when the view has no handle.
                        pdfView.scrollHandle.update(pdfView.getPageCount(), activity.pdfView.getCurrentPage());
                    }
                    // Jumping to the page that was current keeps the reader on the same page under
                    // the new direction.
                    activity.pdfView.jumpTo(activity.pdfView.getCurrentPage());
                }
                return;

            default:
                // The switch back to vertical has no orientation check; it acts only when the
                // saved value is 1.
                if (AppPrefs.getSingleton().getPrefs().getInt("pdfScrollOrientation", 0) == 1) {
                    AppPrefs.getSingleton().setPdfScrollOrientation(0);
                    firstIcon.setSelected(false);
                    secondIcon.setSelected(true);
                    this.activity.pdfView.setVertical(true);
                    this.activity.pdfView.animator.stop();
                    if (this.activity.pdfView.hasScrollHandle()) {
                        PDFView pdfView = this.activity.pdfView;
                        pdfView.scrollHandle.update(pdfView.getPageCount(), this.activity.pdfView.getCurrentPage());
                    }

                    this.activity.pdfView.jumpTo(this.activity.pdfView.getCurrentPage());
                }
        }
    }
}
