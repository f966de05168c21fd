/*
 * Click handler whose action depends on the mode given at construction. Modes 0 and 1 close the
 * activity's popup window and mode 2 returns at once. Any other mode sends the cancel-collection
 * request and then closes the popup.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class CollectionClickListener implements View.OnClickListener {
    public final int mode;
    final CollectionActivity activity;

    public CollectionClickListener(CollectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.popupWindow.dismiss();
                return;
            case 1:
                activity.popupWindow.dismiss();
                return;
            case 2:
                return;
            default:
                CollectionActivity.sendCancelCollection(activity);
                activity.popupWindow.dismiss();
                return;
        }
    }
}
