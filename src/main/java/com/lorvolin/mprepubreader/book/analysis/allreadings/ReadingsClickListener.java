/*
 * One click handler for the all-readings screen: an integer code picks the action, and the
 * target's expected type depends on that code.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.view.View;

final class ReadingsClickListener implements View.OnClickListener {
    public final int code;
    /**
     * An AllReadingsActivity for codes 0 to 4 and a BookAdapter otherwise; a mismatch throws
     * ClassCastException on click.
     */
    final Object target;

    public ReadingsClickListener(Object message, int code){
        this.code = code;
        this.target = message;
    }

    @Override
    public final void onClick(View view) {
        switch(this.code) {
            case 0: {
                ((AllReadingsActivity)this.target).onBackPressed();
                return;
            }
            case 1: {
                AllReadingsActivity.showDatePopup((AllReadingsActivity)this.target, view);
                return;
            }
            // Codes 2, 3 and 4 map to loader periods 0, 1 and 2, closing the popup first.
            case 2: {
                ((AllReadingsActivity)this.target).datePopup.dismiss();
                ((AllReadingsActivity)this.target).dataLoader.loadBooks(0);
                return;
            }
            case 3: {
                ((AllReadingsActivity)this.target).datePopup.dismiss();
                ((AllReadingsActivity)this.target).dataLoader.loadBooks(1);
                return;
            }
            case 4: {
                ((AllReadingsActivity)this.target).datePopup.dismiss();
                ((AllReadingsActivity)this.target).dataLoader.loadBooks(2);
                return;
            }
            // Code 5, set on grid cells, lands here and forwards the tapped view to the adapter's
            // listener.
            default: {
                ((BookAdapter)this.target).listener.onBookItemClick(view);
            }
        }
    }
}
