/*
 * Button handler for the bookmark popup. Mode 0 only dismisses it, and any other mode deletes the
 * bookmark whose position ItemLongClickListener stored in the popup's tag and then dismisses it.
 */
package app.bookshelf;

import android.view.View;

final class PopupActionListener implements View.OnClickListener {
    public final int mode;
    final ReaderDrawerFragment owner;

    public PopupActionListener(ReaderDrawerFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        ReaderDrawerFragment readerDrawerFragment = this.owner;
        switch (i) {
            case 0:
                readerDrawerFragment.popupWindow.dismiss();
                return;
            default:
                Integer num = (Integer) readerDrawerFragment.popupWindow.getContentView().getTag();
                // The tag is null if no long press set it, and then nothing is deleted but the
                // popup still closes.
                if (num != null) {
                    ReaderDrawerFragment.deleteBookmark(readerDrawerFragment, num.intValue());
                }
                readerDrawerFragment.popupWindow.dismiss();
                return;
        }
    }
}
