/*
 * Long-press handler for BookmarkPopup rows. It records the pressed position in owner.position and
 * shows owner.cancelPopup centered over anchorView, moved down by the status bar height.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class StatusBarOffsetLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookmarkPopup owner;

    StatusBarOffsetLongClickListener(BookmarkPopup bookmarkPopup) {
        owner = bookmarkPopup;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        owner.position = position;
        PopupWindow popupWindow = owner.cancelPopup;
        View anchor = owner.anchorView;
        Context context = owner.activity;
        Class<?> statusBarClass;
        int statusBarHeight;
        try {
            // The height's resource id is read by reflection from the platform's internal dimen
            // class and then converted to pixels. If any step fails, 38 is used as the pixel
            // offset.
            statusBarClass = Class.forName("com.android.internal.R$dimen");
            statusBarHeight = Integer.parseInt(statusBarClass.getField("status_bar_height").get(statusBarClass.newInstance()).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeight);
        } catch (Exception e) {
            statusBarHeight = 38;
            e.printStackTrace();
        }
        // The y offset pushes the centered popup down by the status bar height.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, statusBarHeight);
        // Returning true marks the long press as consumed.
        return true;
    }
}
