/*
 * Restores the activity window to full opacity when BookFriendFilterMenu's popup closes, undoing
 * the 0.8 dim that showFilterMenu applies.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.widget.PopupWindow;

final class FilterDismissListener implements PopupWindow.OnDismissListener {

    final BookFriendFilterMenu menu;

    FilterDismissListener(BookFriendFilterMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onDismiss() {
        this.menu.resetWindowAlpha(this.menu);
    }
}
