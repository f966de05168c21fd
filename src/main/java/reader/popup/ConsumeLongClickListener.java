/*
 * Returning true marks every long click as handled, so nothing else reacts to it.
 */
package reader.popup;

import android.view.View;

/** Consumes long-click events. */
final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
