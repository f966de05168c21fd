/*
 * Handles clicks for DeleteBookPopupWindow's views, chosen by type. Types 0 and 3 dismiss, 1 and 2
 * toggle the delete-files check, and any other value runs the deletion and then dismisses.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import com.lorvolin.mprepubreader.R;

final class DeleteMenuClickListener implements View.OnClickListener {

    public final int type;
    final DeleteBookPopupWindow menu;

    public DeleteMenuClickListener(DeleteBookPopupWindow menu, int type) {
        this.type = type;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                menu.dismiss();
                return;
            case 1:
                menu.toggleSelection(this.menu);
                return;
            case 2:
                menu.toggleSelection(this.menu);
                return;
            case 3:
                menu.dismiss();
                return;
            default:
                // The checks run in order: a folder target first, then a multi-selection that gets
                // the check state, then a single book. For a single book, local files are deleted
                // before the book, and only when the check is on.
                DeleteBookPopupWindow rmenu = menu;
                if (rmenu.targetId != -1) {
                    if (rmenu.callback != null) {
                        rmenu.callback.deleteFolder();
                    }
                } else if (rmenu.selectable) {
                    if (rmenu.callback != null) {
                        rmenu.callback.deleteSelected(rmenu.selected);
                    }
                } else if (rmenu.callback != null) {
                    if (rmenu.selected) {
                        rmenu.callback.deleteLocalFiles();
                        // After local files are deleted, the icon is set to order_unselected,
                        // which differs from the icons that toggleSelection uses.
                        menu.contentView.findViewById(R.id.iv_delete_select).setBackgroundResource(R.drawable.order_unselected);
                    }
                    rmenu.callback.deleteBook();
                }
                // The popup is dismissed even when no callback is set.
                rmenu.dismiss();
                return;
        }

    }
}
